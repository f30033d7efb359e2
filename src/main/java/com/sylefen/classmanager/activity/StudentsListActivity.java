/*
 * Lists a class's students in a pull-to-refresh list, loaded one page at a time from the server
 * for the class id given in the intent. onRefresh resets page and clears studentInfos, and
 * onGetMore moves to the next page. Both then call getStudentsList, whose callback passes the
 * decoded body to jsonToList to append parsed StudentInfo items. isHadMore, derived from the page
 * size, tells onFinish whether to allow another load or mark the end, and an empty list also shows
 * the no-data state. Tapping a row opens that student's info screen.
 */
package com.sylefen.classmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.classmanager.adapter.StudentInfoAdapter;
import com.sylefen.classmanager.data.StudentInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.UserInfoActivity;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentsListActivity extends BaseActivity implements PullListView.OnGetMoreListener, PullListView.OnRefreshListener {

	private PullListView lv_announcement;
	private StudentInfoAdapter studentInfoAdapter;
	private int page = 1;
	private boolean isHadMore = false;
	/**
	 * Backs studentInfoAdapter; list row p maps to element p-1 because of the header row.
	 */
	private List<StudentInfo> studentInfos = new ArrayList<StudentInfo>();
	private Button btn_back;
	private String mClassId;
	public static final int PAGE_SIZE = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_std_list);
		initView();
		initData();
		initEvent();
	}

	private void initView() {

		lv_announcement = (PullListView) findViewById(R.id.lv_announcement);

		studentInfoAdapter = new StudentInfoAdapter(this, studentInfos);
		lv_announcement.setAdapter(studentInfoAdapter);
		btn_back = (Button) findViewById(R.id.activity_std_return);
		lv_announcement.setOnRefreshListener(this);
		lv_announcement.setOnGetMoreListener(this);
	}

	private void initEvent() {

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StudentsListActivity.this.finish();
			}
		});
		lv_announcement.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the list header, so items start at 1
				if (position >= 1 && position <= studentInfos.size()) {
					Intent intent = new Intent(StudentsListActivity.this, UserInfoActivity.class);
					// Sends the student's user id as a string and needADDBtn "no"; tapping
					// position 3 opens studentInfos.get(2).
					intent.putExtra("userID", String.valueOf(studentInfos.get(position - 1).getUserid()));
					intent.putExtra("needADDBtn", "no");
					startActivity(intent);
				}
			}
		});

	}

	private void initData() {

		try {
			// Reads the "ClassId" extra; when it is absent, mClassId stays null and is
			// concatenated into the URL as the text null.
			mClassId = getIntent().getStringExtra("ClassId");
		} catch (Exception e) {
		}
		lv_announcement.performRefresh();

	}

	private void getStudentsList() {

		// Sends only the class id and the 1-based page; no user id is included.
		String url = UrlUtil.preNewUrl("classes/getStudents") + "?classId=" + mClassId + "&page=" + page;

		HttpUtilsSingleton.getInstance().get(url, new RequestCallbackEx<String>() {
			@Override
			public void onFinish() {
				lv_announcement.refreshComplete();
				if (isHadMore) {
					lv_announcement.getMoreComplete();
				} else {
					lv_announcement.setNoMore();
				}

				// Checked after every response, so a first page with no students shows the list's
				// no-data view.
				if (studentInfos == null || studentInfos.size() == 0) {
					lv_announcement.setNoData();
				}
			}

			@Override
			public void onNo(HttpException error, String msg) {
				super.onNo(error, msg);
				// 取更多失败时页码退回，再取时还是这一页
				if (page > 1)
					page--;
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				// Any exception from decoding or parsing is swallowed, leaving the list unchanged
				// with no message.
				try {
					String result = responseInfo.result;

					if (result.isEmpty()) {
						ToastUtil.show(StudentsListActivity.this, "获取失败");
					} else {
						result = StringUtil.decodeUtf8(result);
						jsonToList(result);
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * flag true appends the result items and compares the batch to PAGE_SIZE to set isHadMore: 10
	 * means more may follow, fewer means the end. flag false shows the server's msg text as a
	 * toast.
	 */
	private void jsonToList(String content) throws JSONException {
		JSONObject jsonObject = new JSONObject(content);

		boolean isOk = jsonObject.getBoolean("flag");
		if (isOk) {
			JSONArray array = jsonObject.getJSONArray("result");
			int length = array.length();
			List<StudentInfo> tempList = new ArrayList<StudentInfo>();
			for (int i = 0; i < length; i++) {
				StudentInfo studentInfo = JSON.parseObject(array.getJSONObject(i).toString(), StudentInfo.class);
				tempList.add(studentInfo);
			}

			if (tempList.size() == 0) {
				ToastUtil.show(StudentsListActivity.this, "数据为空");
				isHadMore = false;
			}
			if (tempList == null || tempList.size() <= 0) {

			} else {
				if (tempList.size() < PAGE_SIZE) {
					isHadMore = false;
				} else {
					isHadMore = true;
				}
				studentInfos.addAll(tempList);
				studentInfoAdapter.notifyDataSetChanged();
			}
		} else {
			// getString throws JSONException when msg is absent, and onYes's catch swallows it.
			ToastUtil.show(StudentsListActivity.this, jsonObject.getString("msg"));
		}

	}

	@Override
	public void onRefresh() {
		page = 1;
		isHadMore = false;
		studentInfos.clear();
		getStudentsList();
	}

	@Override
	public void onGetMore() {
		// Advances before fetching; onNo steps the page back on failure so the same page is
		// retried.
		page++;
		getStudentsList();
	}
}
