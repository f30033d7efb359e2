/*
 * Shows a class's notices in a pull-to-refresh list fetched page by page. On creation it reads the
 * class id and total count from the intent, stores the total under "<classId>_1" in the user's
 * preferences (the key ClassUtil.getNoticeNum reads), then starts a refresh. onRefresh and
 * onGetMore set page and call getNoticeList, whose callback parses the reply in jsonToList,
 * appends to courseNoticeInfos and sets isHadMore, which onFinish uses to tell the list whether
 * more can be fetched. The return button and system back both finish with RESULT_OK.
 */
package com.sylefen.classmanager.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.classmanager.ClassUtil;
import com.sylefen.classmanager.adapter.CourseNoticeAdapter;
import com.sylefen.classmanager.data.CourseNoticeInfo;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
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

public class AnnouncementActivity extends BaseActivity implements PullListView.OnRefreshListener ,
		PullListView.OnGetMoreListener {

	/**
	 * A page with at least this many items counts as full, so get-more stays open after it.
	 */
	public static final int PAGE_SIZE = 10;
	private Button activity_announcement_return;
	private PullListView lv_announcement;
	private CourseNoticeAdapter mAdapter;
	/**
	 * Page number sent to the server, starting at 1; onRefresh resets it, onGetMore advances it
	 * and onNo moves it back.
	 */
	private int page = 1;
	private boolean isHadMore = false;

	/**
	 * Given to mAdapter at construction; it is changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<CourseNoticeInfo> courseNoticeInfos = new ArrayList<CourseNoticeInfo>();
	private String mClassId;
	private int mTotalNum;
	private SchoProgress sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_announcement);
		initView();
		initData();
		initEvent();
	}

	/** 初始化控件 */
	private void initView() {
		lv_announcement = (PullListView) findViewById(R.id.lv_announcement);
		activity_announcement_return = (Button) findViewById(R.id.activity_announcement_return); 

		 mAdapter = new CourseNoticeAdapter(this, courseNoticeInfos);
		 lv_announcement.setAdapter(mAdapter);
		 
		 lv_announcement.setOnRefreshListener(this);
		 lv_announcement.setOnGetMoreListener(this);
	}

	/** 初始化数据 */
	private void initData() {
		mClassId = getIntent().getStringExtra("classId");
		mTotalNum = getIntent().getIntExtra("totalNum", 0);
		// Stores mTotalNum under "<classId>_1", the key getNoticeNum reads; a missing classId
		// gives the key "null_1".
		ClassUtil.set(AnnouncementActivity.this, UserInfo.getUserId(), mClassId + "_" + 1, mTotalNum);
		// Runs after initView, so the adapter and the refresh and get-more listeners are already
		// set on the list.
		lv_announcement.performRefresh();
	}

	/** 初始化监听 */
	private void initEvent() {
		lv_announcement.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("listview的点击事件");
			}
		});

		activity_announcement_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	/** 从网络获取课程通知的列表 */
	private void getNoticeList() {
		String userId = UserInfo.getUserId();
		// Only page changes between calls; the user id is read fresh on each request.
		String url = UrlUtil.preNewUrl("classes/queryNotices") + "?userId="
				+ userId + "&classId=" + mClassId + "&page=" + page;
		HttpUtilsSingleton.getInstance().get(url,
				new RequestCallbackEx<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						// The refresh state is closed on every finish; the footer is then either
						// released for another get-more or set to no-more, according to isHadMore.
						lv_announcement.refreshComplete();
						if (isHadMore) {
							lv_announcement.getMoreComplete();
						} else {
							lv_announcement.setNoMore();
						}
					}

					@Override
					public void onYes(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result;
							if (result.isEmpty()) {
								ToastUtil.show(AnnouncementActivity.this, "获取通知失败");
							} else {
								// A JSONException thrown from jsonToList shows the same failure
								// toast as an empty body.
								result = StringUtil.decodeUtf8(result);
								jsonToList(result);
							}
						} catch (JSONException e) {
							ToastUtil.show(AnnouncementActivity.this, "获取通知失败");
						}
					}

					@Override
					public void onNo(HttpException error, String msg) {
						super.onNo(error, msg);
						// 取更多失败时页码退回，再取时还是这一页
						if (page > 1)
							page--;
					}
				});
	}

	/** 解析json,并且加到list链表 */
	private void jsonToList(String content) throws JSONException {

		JSONObject jsonObject = new JSONObject(content);
		// getBoolean throws JSONException when flag is missing, which onYes turns into the failure
		// toast.
		boolean isOk = jsonObject.getBoolean("flag");
		if (isOk) {

			// 解析json
			JSONArray myArray = jsonObject.getJSONArray("result");

			int length = myArray.length();
			List<CourseNoticeInfo> tempList = new ArrayList<CourseNoticeInfo>();
			for (int i = 0; i < length; i++) {
				// Each element is turned back into a string so fastjson can bind it to
				// CourseNoticeInfo; org.json is used only to split the array.
				CourseNoticeInfo info = JSON.parseObject(myArray
						.getJSONObject(i).toString(), CourseNoticeInfo.class);
				// 添加到List
				tempList.add(info);
			}

			// An empty page shows a toast and ends get-more; the list is left as it was.
			if (tempList.size() == 0) {
				ToastUtil.show(AnnouncementActivity.this, "数据为空");
				isHadMore = false;
			}

			// 给对象列表赋值
			if (tempList != null && tempList.size() > 0) {

				// A page with fewer than PAGE_SIZE items marks the end. A full page keeps
				// get-more open, and an empty next page then ends it.
				if (tempList.size() < PAGE_SIZE) {
					isHadMore = false;
				} else {
					// Example: 10 items sets it true, so another get-more is allowed; 7 items sets
					// it false.
					isHadMore = true;
				}

				courseNoticeInfos.addAll(tempList);
				mAdapter.notifyDataSetChanged();
			}
		} else {
			// When flag is false the server's msg is shown, and the list and isHadMore stay as
			// they were.
			ToastUtil.show(AnnouncementActivity.this,
					jsonObject.getString("msg"));
		}
	}

	@Override
	public void onRefresh() {
		page = 1;
		isHadMore = false;
		// The list is cleared before the request, so a failed refresh leaves it empty.
		courseNoticeInfos.clear();
		getNoticeList();
	}

	@Override
	public void onGetMore() {
		// The page number moves forward before the request; onNo moves it back if the request
		// fails.
		page += 1;
		getNoticeList();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
}
