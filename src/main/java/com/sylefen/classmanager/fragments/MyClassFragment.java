/*
 * Lists the classes the current user has joined, using the same paging scheme as AllClassFragment.
 * onRefresh resets page and clears mClassInfos, onGetMore advances page, and both call
 * getMyClassList, which sends the request with the shared iData callback. That callback appends
 * the parsed results, notifies the adapter and calls finishRefresh, or shows a failure toast. Any
 * row tap opens the class content page.
 */
package com.sylefen.classmanager.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sylefen.classmanager.activity.ClassContentActivity;
import com.sylefen.classmanager.adapter.ClassAdapter;
import com.sylefen.classmanager.data.ClassInfo;
import com.sylefen.classmanager.data.ClassReturnInfo;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.util.JsonUtil;
import com.sylefen.manager.util.PullListView;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.manager.util.VolleyUtil;
import com.sylefen.manager.view.SchoProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyClassFragment extends Fragment implements PullListView.OnRefreshListener,
		PullListView.OnGetMoreListener {
	private ClassAdapter mClassAdapter;
	private PullListView mClassListView;
	private List<ClassInfo> mClassInfos = new ArrayList<ClassInfo>();
	private boolean isHadMore = false;
	private int page = 1;
	private SchoProgress sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_class, null);
		initView(v);
		initData();
		mClassListView.performRefresh();
		initEvent();
		return v;
	}

	private void initData() {

	}

	private void initView(View v) {
		mClassAdapter = new ClassAdapter(getActivity(), mClassInfos, 1);
		mClassListView = (PullListView) v.findViewById(R.id.class_pull_listview);
		mClassListView.setOnRefreshListener(this);
		mClassListView.setOnGetMoreListener(this);
		// The list starts in the no-more state before the first reply; finishRefresh switches it
		// to allow get-more only after a full page arrives.
		mClassListView.setNoMore();
		mClassListView.setAdapter(mClassAdapter);
	}

	private void initEvent() {
		mClassListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This uses the same one-based mapping as AllClassFragment, where position N reads
				// mClassInfos.get(N - 1).
				if (position <= mClassInfos.size()) {
					Intent intent = new Intent(getActivity(),
							ClassContentActivity.class);
					// Passes classId, classTitle and the whole ClassInfo, the same extras
					// AllClassFragment sends for classes whose state is not 2.
					intent.putExtra("classId", mClassInfos.get(position - 1)
							.getId());
					intent.putExtra("classTitle", mClassInfos
							.get(position - 1).getClassName());
					intent.putExtra("classInfo",
							mClassInfos.get(position - 1));
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		page = 1;
		mClassInfos.clear();
		getMyClassList();
	}

	private void getMyClassList() {
		String userId = UserInfo.getUserId();
		// Unlike the all-classes query, this one sends only userId and page.
		String url = UrlUtil.preNewUrl("classes/searchJoinedTrainingClasses")+"?userId="+userId+"&page="+page;
		Log.d("vincent", "urlurl==" + url);
		
				VolleyUtil.requestJSONObject(getActivity(), url, null, 0, iData);
	}
	/**
	 * Kept as a field so every page request shares one callback, which reads page and mClassInfos
	 * at the time of the reply.
	 */
	private VolleyUtil.IData iData = new VolleyUtil.IData() {

		@Override
		public void fail(String msg) {
			ToastUtil.show(getActivity(), "更新失败");
			// 取更多失败时页码退回，再取时还是这一页
			if (page > 1)
				page--;
			finishRefresh();
		}

		@Override
		public void success(JSONObject json) {
			if (json != null) {
				// A parse failure or a null result list throws into the catch below, which shows
				// the failure toast and still ends the refresh.
				try {
					String result = StringUtil.decodeUtf8(json.toString());
					ClassReturnInfo classReturnInfo = JsonUtil.parseObject(
							result, ClassReturnInfo.class);
					boolean isOk = classReturnInfo.flag;
					if (isOk) {
						// A page shorter than AllClassFragment.PAGE_SIZE ends paging.
						if (classReturnInfo.result.size() < AllClassFragment.PAGE_SIZE) {
							isHadMore = false;
						} else {
							isHadMore = true;
						}
						// Pages build up here; only onRefresh clears the list.
						mClassInfos.addAll(classReturnInfo.result);
						mClassAdapter.notifyDataSetChanged();
						finishRefresh();
					} else {
						ToastUtil.show(getActivity(), classReturnInfo.msg);
						finishRefresh();
					}
				} catch (Exception e) {
					ToastUtil.show(getActivity(), "更新失败");
					finishRefresh();
				}
			}

		}
	};

	/**
	 * Takes the same steps as in AllClassFragment, except that refreshComplete runs after the more
	 * or no-more update.
	 */
	private void finishRefresh() {
		if (isHadMore) {
			mClassListView.getMoreComplete();
		} else {
			mClassListView.setNoMore();
		}
		mClassListView.refreshComplete();
		if (mClassInfos == null || mClassInfos.size() == 0) {
			mClassListView.setNoData();
		}
	}

	@Override
	public void onGetMore() {
		page++;
		getMyClassList();
	}
}
