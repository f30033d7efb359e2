/*
 * Shows a paged list of questions and opens a detail screen when a row is tapped. Pull-to-refresh
 * resets page to 1 and load-more increments it; either way loadList passes tempList and handler to
 * HttpGetData. The handler merges tempList into mList, updates the list footer and empties
 * tempList for the next request. The single argument, "keyword" or "type", chooses between the
 * search query and the tab query.
 */
package com.sylefen.manager.qa;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylefen.global.UserInfo;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.service.Interface;
import com.sylefen.manager.util.HttpGetData;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.TimeHelp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 问题列表页，每页10条。参数 "type" 时为问答页签的列表（QueryMindList），
 * 参数 "keyword" 时为搜索结果（SearchMind）。点一行打开问题详情。
 */
public class QAListFragment extends Fragment implements PullListView.OnRefreshListener,
		PullListView.OnGetMoreListener {
	public static final int PAGE_SIZE = 10;
	private PullListView plvQA;
	private QAListAdapter mAdapter;
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>(); // 本次取回的一页
	/**
	 * 1-based page being requested; the handler compares it with 1 to decide between replacing and
	 * appending.
	 */
	private int page = 1;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Page 1 replaces the list, so a refresh drops earlier pages.
			if (page == 1)
				mList.clear();
			mList.addAll(tempList);
			mAdapter.notifyDataSetChanged();
			plvQA.refreshComplete();
			// A short page marks the end: 7 items on page 3 turns load-more off, while exactly 10
			// keeps it on, and the next, empty page then turns it off.
			if (tempList.size() < PAGE_SIZE)
				plvQA.setNoMore();
			else
				plvQA.getMoreComplete();
			// Checked after the footer update, so an empty first page shows the no-data state.
			if (mList.size() == 0)
				plvQA.setNoData();
			// Cleared so the next request starts with an empty buffer.
			tempList.clear();
		}
	};

	/**
	 * Stores one string argument; loadList checks "keyword" first and otherwise uses "type".
	 */
	public static QAListFragment newInstance(String key, String value) {
		QAListFragment f = new QAListFragment();
		Bundle args = new Bundle();
		args.putString(key, value);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.qa_list, null);
		plvQA = (PullListView) v.findViewById(R.id.plv_qa);
		mAdapter = new QAListAdapter();
		plvQA.setAdapter(mAdapter);
		plvQA.setOnRefreshListener(this);
		plvQA.setOnGetMoreListener(this);
		plvQA.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第0行是下拉刷新头
				if (position < 1 || position > mList.size())
					return;
				// The header offset maps rows back to list indexes: row 1 is mList.get(0).
				Map<String, Object> map = mList.get(position - 1);
				Intent intent = new Intent(getActivity(), QADetailActivity.class);
				// Only non-empty fields are copied, so the detail screen gets no extra for an
				// empty field.
				for (String key : Interface.QA_NEW_QUESTION_RESULT)
					if (!TextUtils.isEmpty((String) map.get(key)))
						intent.putExtra(key, (String) map.get(key));
				startActivity(intent);
			}
		});
		// The first load starts as soon as the view is built.
		plvQA.performRefresh();
		return v;
	}

	/** 重新加载第一页 */
	public void refreshList() {
		// plvQA is null before onCreateView, and nothing happens then.
		if (plvQA != null)
			plvQA.performRefresh();
	}

	private void loadList() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String keyword = getArguments().getString("keyword");
		// A keyword argument wins over type even when it is an empty string.
		if (keyword != null)
			params.add(new BasicNameValuePair("keyword", keyword));
		else
			params.add(new BasicNameValuePair("type", getArguments().getString("type")));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		params.add(new BasicNameValuePair("userid", UserInfo.getUserId()));
		// tempList and handler are passed together, and the handler reads tempList when it runs;
		// the action name follows the same keyword choice.
		new HttpGetData(getActivity(), handler).FillData(params,
				keyword != null ? "SearchMind.action" : "QueryMindList.action", tempList,
				Interface.QA_NEW_QUESTION_RESULT, 1);
	}

	@Override
	public void onRefresh() {
		page = 1;
		loadList();
	}

	@Override
	public void onGetMore() {
		// Incremented before the request, so page names the page being fetched.
		page++;
		loadList();
	}

	class QAListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.qa_item, null);
			// Shows field 1 (content) through StringUtil.getSpString, field 6 (asker), field 3
			// (time) formatted by TimeHelp, and field 4 with "个回答" appended.
			Map<String, Object> map = mList.get(position);
			((TextView) convertView.findViewById(R.id.tv_mind)).setText(StringUtil.getSpString(
					getActivity(), (String) map.get(Interface.QA_NEW_QUESTION_RESULT[1])));
			((TextView) convertView.findViewById(R.id.tv_name)).setText(
					(String) map.get(Interface.QA_NEW_QUESTION_RESULT[6]));
			((TextView) convertView.findViewById(R.id.tv_time)).setText(TimeHelp.LongTOFormat(
					(String) map.get(Interface.QA_NEW_QUESTION_RESULT[3])));
			((TextView) convertView.findViewById(R.id.tv_count)).setText(
					map.get(Interface.QA_NEW_QUESTION_RESULT[4]) + "个回答");
			return convertView;
		}
	}
}
