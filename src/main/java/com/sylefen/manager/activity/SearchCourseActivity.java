package com.sylefen.manager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.sylefen.global.UserInfo;
import com.sylefen.manager.util.HttpGetData;
import com.sylefen.manager.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 按关键字搜索课程，选中一门后以结果码0和 "courseID" 返回（问答中推荐课程用）。
 */
public class SearchCourseActivity extends BaseActivity {
    private static final String[] COURSE_KEYS = { "id", "title1" };
    private EditText etKeyword;
    private List<Map<String, Object>> courseList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
    private SimpleAdapter adapter;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            courseList.clear();
            courseList.addAll(tempList);
            tempList.clear();
            adapter.notifyDataSetChanged();
            if (courseList.size() == 0)
                ToastUtil.show(SearchCourseActivity.this, "没有找到相关课程");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_course);
        etKeyword = (EditText) findViewById(R.id.et_keyword);
        ListView lvCourse = (ListView) findViewById(R.id.lv_course);
        adapter = new SimpleAdapter(this, courseList, android.R.layout.simple_list_item_1,
                new String[] { "title1" }, new int[] { android.R.id.text1 });
        lvCourse.setAdapter(adapter);
        lvCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("courseID", (String) courseList.get(position).get("id"));
                setResult(0, data);
                finish();
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = etKeyword.getText().toString().trim();
                if (keyword.length() == 0) {
                    ToastUtil.show(SearchCourseActivity.this, "请输入关键字");
                    return;
                }
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("page", "1"));
                params.add(new BasicNameValuePair("maincontent.userid", UserInfo.getUserId()));
                params.add(new BasicNameValuePair("keyword", keyword));
                new HttpGetData(SearchCourseActivity.this, handler).FillData(params,
                        "studyPage/QueryMainContent.action", tempList, COURSE_KEYS, 1);
            }
        });
    }
}
