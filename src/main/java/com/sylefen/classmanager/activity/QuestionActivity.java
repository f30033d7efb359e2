/*
 * Shows a class's questions in a pull-to-refresh list, loaded page by page from the server for the
 * class id passed in the intent. onRefresh resets the page and clears questions, and onGetMore
 * moves to the next page. Both then call getQuesList, whose callback decodes the body and hands it
 * to jsonToList, which appends parsed items to the list backing the adapter. isHadMore is set from
 * the page size in jsonToList and tells onFinish whether more may be loaded. A RESULT_OK return
 * from the submit screen reloads the list, and the return button and back key both report
 * RESULT_OK.
 */
package com.sylefen.classmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.classmanager.ClassUtil;
import com.sylefen.classmanager.adapter.QuestionAdapter;
import com.sylefen.classmanager.data.Question;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.SubmitQAActivity;
import com.sylefen.manager.util.JsonUtil;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.manager.view.SchoProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionActivity extends BaseActivity implements PullListView.OnRefreshListener, PullListView.OnGetMoreListener {

	private PullListView lv_qustion;
	private QuestionAdapter mAdapter;
	private Button activity_attendance_history_return;
	/**
	 * Backs mAdapter; jsonToList appends to it and onRefresh clears it, so the adapter is notified
	 * after each append.
	 */
	private List<Question> questions = new ArrayList<Question>();
	/**
	 * 1-based page sent with each request; onGetMore increments it before fetching.
	 */
	private int page = 1;
	/**
	 * True only when the last page came back full; onFinish uses it to allow another get-more or
	 * to mark the end.
	 */
	private boolean isHadMore = false;
	private String mClassId;
	/**
	 * Page size assumed by jsonToList: 10 items means more may follow, 9 or fewer means the end.
	 */
	public static final int PAGE_SIZE = 10;
	public static final int ACTIVITY_SUBMIT = 1;
	private int mTotalNum;
	private SchoProgress sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qustion);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		lv_qustion = (PullListView) findViewById(R.id.lv_qustion);
		activity_attendance_history_return = (Button) findViewById(R.id.activity_attendance_history_return);
		mAdapter = new QuestionAdapter(this, questions);
		lv_qustion.setAdapter(mAdapter);
		lv_qustion.setOnRefreshListener(this);
		lv_qustion.setOnGetMoreListener(this);
	}

	private void initData() {

		mClassId = getIntent().getStringExtra("classId");
		mTotalNum = getIntent().getIntExtra("totalNum", 0);
		// Passes the intent's total count to ClassUtil under a key built from the class id plus
		// "_2"; class id "7" gives the key "7_2".
		ClassUtil.set(this, UserInfo.getUserId(), mClassId + "_2", mTotalNum);
		// Starts the first load through the list's refresh action, whose listener set in initView
		// is this activity.
		lv_qustion.performRefresh();
	}

	private void initEvent() {
		activity_attendance_history_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});

		((Button) findViewById(R.id.btn_to_question)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QuestionActivity.this, SubmitQAActivity.class);
				intent.putExtra("isFromClass", true);
				intent.putExtra("mClassId", mClassId);
				// The ACTIVITY_SUBMIT request code lets onActivityResult reload the list after a
				// submit.
				startActivityForResult(intent, ACTIVITY_SUBMIT);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return reloads; any other result leaves the list and page as they are.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case ACTIVITY_SUBMIT:
				lv_qustion.performRefresh();
				break;
			default:
				break;
			}

		}
	}

	private void getQuesList() {

		// Sends user id, class id and current page; after a refresh and two get-more calls this is
		// page=3.
		String url = UrlUtil.preNewUrl("courseitem/classrecendminds") + "?userId=" + UserInfo.getUserId() + "&classId=" + mClassId + "&page=" + page;

		HttpUtilsSingleton.getInstance().get(url, new RequestCallbackEx<String>() {

			public void onStart() {
				super.onStart();

			}

			public void onNo(HttpException error, String msg) {
				super.onNo(error, msg);
				// 取更多失败时页码退回，再取时还是这一页
				if (page > 1)
					page--;
			}

			public void onYes(ResponseInfo<String> responseInfo) {
				try {

					String result = responseInfo.result;
					// An empty body shows a failure toast and leaves the list unchanged.
					if (result.isEmpty()) {
						ToastUtil.show(QuestionActivity.this, "获取班级问答失败");
					} else {
						// Decoded before parsing; a JSONException from jsonToList only shows a
						// toast.
						result = StringUtil.decodeUtf8(result);
						jsonToList(result);

					}
				} catch (JSONException e) {
					ToastUtil.show(QuestionActivity.this, "获取班級问答失败......");
				}
			}

			// Stops the refresh spinner, then either re-enables get-more or switches the footer to
			// no-more, depending on isHadMore.
			public void onFinish() {

				lv_qustion.refreshComplete();
				if (isHadMore) {
					lv_qustion.getMoreComplete();
				} else {
					lv_qustion.setNoMore();
				}
			}
		});

	}

	/**
	 * Parses a {flag, result[]} response. When flag is true, each element becomes a Question and
	 * the batch is appended: 10 items set isHadMore true, 1 to 9 set it false, and 0 shows an
	 * empty-data toast, sets it false and adds nothing. When flag is false, a failure toast is
	 * shown.
	 */
	private void jsonToList(String content) throws JSONException {
		JSONObject jsonObject = new JSONObject(content);

		boolean isOk = jsonObject.getBoolean("flag");
		if (isOk) {

			JSONArray array = jsonObject.getJSONArray("result");
			// 类目项数目
			int length = array.length();
			List<Question> tempList = new ArrayList<Question>();

			for (int i = 0; i < length; i++) {

				Question question = JsonUtil.parseObject(array.getJSONObject(i).toString(), Question.class);

				tempList.add(question);
			}

			if (tempList.size() == 0) {
				ToastUtil.show(QuestionActivity.this, "数据为空");
				isHadMore = false;
			}
			if (tempList == null || tempList.size() <= 0) {

			} else {
				if (tempList.size() < PAGE_SIZE) {
					isHadMore = false;
				} else {
					isHadMore = true;
				}
				questions.addAll(tempList);
				mAdapter.notifyDataSetChanged();
			}
		} else {
			ToastUtil.show(this, "获取班級问答失败......");
		}
	}

	@Override
	public void onGetMore() {
		// Advances before fetching; onNo in getQuesList steps the page back if this request fails.
		page++;
		getQuesList();
	}

	@Override
	public void onRefresh() {
		// Reset the page and clear the list before fetching, because jsonToList appends to
		// questions rather than replacing it.
		page = 1;
		isHadMore = false;
		questions.clear();
		getQuesList();
	}

	@Override
	public void onBackPressed() {
		// Back key reports RESULT_OK, just as the return button does.
		setResult(RESULT_OK);
		finish();
	}
}
