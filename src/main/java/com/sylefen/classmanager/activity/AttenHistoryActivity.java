/*
 * Shows the user's sign-in history for one class in a pull-to-refresh list with paging.
 * getHistoryList requests one page for the current user and class id, parses the reply into
 * SignedInfo with JsonUtil, and appends its result items to attenHistorys, setting isHadMore from
 * the page size. onRefresh clears the list and starts again from page 1; onGetMore asks for the
 * next page, and a failed request moves page back. The callback's onFinish uses isHadMore to close
 * the list's refresh and get-more states.
 */
package com.sylefen.classmanager.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.classmanager.adapter.AttenHistoryAdapter;
import com.sylefen.classmanager.data.AttenHistory;
import com.sylefen.classmanager.data.SignedInfo;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.util.JsonUtil;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

public class AttenHistoryActivity extends BaseActivity implements PullListView.OnRefreshListener, PullListView.OnGetMoreListener {

	/**
	 * A page with at least this many rows counts as full, so get-more stays open after it.
	 */
	public static final int PAGE_SIZE = 10;
	private PullListView historyLv;
	private Button historyReturn;
	private List<AttenHistory> attenHistorys = new ArrayList<AttenHistory>();
	private boolean isHadMore = false;
	private AttenHistoryAdapter mAdapter;
	String tag = "Scho";
	/**
	 * Page number sent to the server, starting at 1; onRefresh resets it, onGetMore advances it
	 * and onNo moves it back.
	 */
	private int page = 1;
	private String mClassId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance_history);
		initView();
		initData();
		initEvent();

	}

	private void initView() {
		historyLv = (PullListView) findViewById(R.id.lv_attendance_history);
		historyReturn = (Button) findViewById(R.id.activity_attendance_history_return);

		mAdapter = new AttenHistoryAdapter(this, attenHistorys);
		historyLv.setAdapter(mAdapter);
		historyLv.performRefresh();
		historyLv.setOnRefreshListener(this);
		historyLv.setOnGetMoreListener(this);

	}

	private void initData() {
		mClassId = getIntent().getStringExtra("classId");
		getHistoryList();
	}

	private void initEvent() {

		historyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}

		});
		historyReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getHistoryList() {
		String userId = UserInfo.getUserId();
		// A missing classId is sent as an empty value rather than the text "null".
		if (mClassId == null)
			mClassId = "";
		String url = UrlUtil.preNewUrl("classes/querySignedHistory") + "?userId=" + userId + "&classId="
				+ mClassId + "&page=" + page;

		Log.e(tag, "url===" + url);

		HttpUtilsSingleton.getInstance().get(url, new RequestCallbackEx<String>() {

			@Override
			public void onStart() {
				super.onStart();

			}

			@Override
			public void onFinish() {
				// The refresh state is closed on every finish; the footer is then either released
				// for another get-more or set to no-more, according to isHadMore.
				historyLv.refreshComplete();
				if (isHadMore) {
					historyLv.getMoreComplete();
				} else {
					historyLv.setNoMore();
				}

			}

			@Override
			public void onYes(ResponseInfo<String> responseInfo) {

				String result = responseInfo.result;
				if (result.isEmpty()) {
					ToastUtil.show(AttenHistoryActivity.this, "获取签到历史失败");
				} else {
					result = StringUtil.decodeUtf8(result);
					// The body is decoded before JsonUtil builds SignedInfo from it; flag, msg and
					// the rows come from its getters.
					SignedInfo si = JsonUtil.parseObject(result, SignedInfo.class);
					boolean isOk = si.isFlag();

					if (isOk) {
						// json解析,显示list
						ArrayList<AttenHistory> list = si.getResult();
						// 给对象列表赋值
						if (list != null && list.size() > 0) {

							// Example: 10 rows keep get-more open; 4 rows close it.
							if (list.size() < PAGE_SIZE) {
								isHadMore = false;
							} else {
								isHadMore = true;
							}

							attenHistorys.addAll(list);
							mAdapter.notifyDataSetChanged();
						} else {
							// 空页：没有更多了
							isHadMore = false;
						}

					} else {
						// A false flag shows the server message and leaves the list and isHadMore
						// unchanged.
						ToastUtil.show(AttenHistoryActivity.this, si.getMsg());
					}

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

	@Override
	public void onRefresh() {
		page = 1;
		isHadMore = false;
		// Cleared before the request, so a failed refresh shows an empty list.
		attenHistorys.clear();
		getHistoryList();
	}

	@Override
	public void onGetMore() {
		// The page advances before the request; onNo moves it back if the request fails.
		page += 1;
		getHistoryList();
	}
}
