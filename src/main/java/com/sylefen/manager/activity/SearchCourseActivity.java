/*
 * Searches courses by keyword and returns the chosen course's id to the caller as the "courseID"
 * extra with result code 0. Each search posts page 1 with the user id and keyword; the success
 * callback decodes the "id" and "title1" fields of every array element into maps collected in
 * tempList. onFinish, which runs after both success and failure, posts a message to the handler,
 * which moves tempList into courseList, refreshes the SimpleAdapter and warns when nothing was
 * found. courseList is the only list the adapter reads, so rows change only in that handler step.
 */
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

import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按关键字搜索课程，选中一门后以结果码0和 "courseID" 返回（问答中推荐课程用）。
 */
public class SearchCourseActivity extends BaseActivity {
    /**
     * Fields copied from each result element into a row map; "title1" is also the only key the
     * list row displays.
     */
    private static final String[] COURSE_KEYS = { "id", "title1" };
    private EditText etKeyword;
    private List<Map<String, Object>> courseList = new ArrayList<Map<String, Object>>();
    /**
     * Staging list filled by the callback and emptied by the handler after the copy, so the next
     * search starts from nothing.
     */
    private List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
    private SimpleAdapter adapter;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs after every finished request, so after a network failure the list is cleared
            // and the "no courses" toast appears as well.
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
                // The row's "id" value, already decoded, goes back as the "courseID" string extra.
                data.putExtra("courseID", (String) courseList.get(position).get("id"));
                // Result code 0 equals Activity.RESULT_CANCELED, which Back also produces, so a
                // caller tells a pick apart by the data Intent carrying "courseID".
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
                RequestParams params = new RequestParams();
                params.addBodyParameter("page", "1");
                params.addBodyParameter("maincontent.userid", UserInfo.getUserId());
                params.addBodyParameter("keyword", keyword);
                // 此接口的回复按原样解析，只解码取用的字段（与 NoteActivity 读法相同）
                HttpUtilsSingleton.getInstance().post("studyPage/QueryMainContent.action", params,
                        new RequestCallbackEx<String>() {
                    @Override
                    public void onYes(ResponseInfo<String> info) {
                        // If parsing or decoding throws here, only the rows added before the
                        // failure stay in tempList, and onFinish still publishes them; an
                        // unparsable body yields zero rows.
                        JSONArray array = JSONArray.parseArray(info.result);
                        for (int i = 0; i < array.size(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            for (String key : COURSE_KEYS)
                                map.put(key, StringUtil.decodeUtf8(array.getJSONObject(i).getString(key)));
                            tempList.add(map);
                        }
                    }

                    @Override
                    public void onNo(HttpException e, String msg) {
                        ToastUtil.show(SearchCourseActivity.this, "网络请求失败");
                    }

                    @Override
                    public void onFinish() {
                        // The list update and toast happen in handleMessage; the message's what
                        // value 1 is not read there.
                        handler.sendEmptyMessage(1);
                    }
                });
            }
        });
    }
}
