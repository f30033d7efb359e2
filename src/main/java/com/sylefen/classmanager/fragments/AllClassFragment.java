/*
 * Shows every training class of the user's company in a pull-to-refresh list that loads page by
 * page. A pull, or the first performRefresh, resets page to 1, clears mClassInfos and fetches the
 * list; a get-more advances page and fetches again. Each successful reply is appended to
 * mClassInfos, the adapter is notified, and finishRefresh sets the list's more or no-more state
 * from the size of that page. Tapping a row opens either the class info page or the class content
 * page.
 */
package com.sylefen.classmanager.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sylefen.classmanager.activity.ClassContentActivity;
import com.sylefen.classmanager.activity.ClassInfoActivity;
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

public class AllClassFragment extends Fragment implements PullListView.OnRefreshListener,
		PullListView.OnGetMoreListener {
	/**
	 * Server page length: a reply with fewer than 5 classes is taken as the last page.
	 * MyClassFragment reads this constant too.
	 */
	public static final int PAGE_SIZE = 5;
	private boolean isHadMore = false;
	private ClassAdapter mClassAdapter;
	private PullListView mClassListView;
	private List<ClassInfo> mClassInfos = new ArrayList<ClassInfo>();
	/**
	 * One-based page number sent as the page query parameter; onRefresh resets it to 1 and
	 * onGetMore advances it.
	 */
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
		// This must run after initView, which creates the list view and the adapter that the
		// refresh path uses.
		mClassListView.performRefresh();
		initEvent();

		return v;
	}

	private void initData() {

	}

	private void initView(View v) {
		mClassAdapter = new ClassAdapter(getActivity(), mClassInfos, 2);
		mClassListView = (PullListView) v.findViewById(R.id.class_pull_listview);
		mClassListView.setOnRefreshListener(this);
		mClassListView.setOnGetMoreListener(this);
		mClassListView.setAdapter(mClassAdapter);
	}

	private void initEvent() {
		mClassListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions here are one higher than indexes into mClassInfos, so position N reads
				// mClassInfos.get(N - 1). The check keeps N - 1 inside the list for any N up to
				// its size.
				if (position <= mClassInfos.size()) {
					// State 2 opens the info page with "from" set to FROM_TAB; every other state
					// opens the class content.
					if (mClassInfos.get(position - 1).getState() == 2) {
						
						Intent intent = new Intent(getActivity(),
								ClassInfoActivity.class);
						intent.putExtra("classInfo",
								mClassInfos.get(position - 1));
						intent.putExtra("from", ClassInfoActivity.FROM_TAB);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(),
								ClassContentActivity.class);
						intent.putExtra("classId", mClassInfos
								.get(position - 1).getId());
						intent.putExtra("classTitle",
								mClassInfos.get(position - 1).getClassName());
						intent.putExtra("classInfo",
								mClassInfos.get(position - 1));
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * 获取所有班级列表
	 * 
	 */
	private void getAllClassList() {
		String companyId = UserInfo.getCompanyId();
		// The query carries companyId, the current page and userId.
		String url = UrlUtil.preNewUrl("classes/searchTrainingClasses")
				+ "?companyId=" + companyId + "&page=" + page + "&userId="
				+ UserInfo.getUserId();

		VolleyUtil.requestJSONObject(getActivity(), url, null, 0, new VolleyUtil.IData() {

			@Override
			public void fail(String msg) {
				// 取更多失败时页码退回，再取时还是这一页
				if (page > 1)
					page--;
				finishRefresh();
			}

			@Override
			public void success(JSONObject json) {
				if (json != null) {
					String result = StringUtil.decodeUtf8(json.toString());
					ClassReturnInfo classReturnInfo = JsonUtil.parseObject(
							result, ClassReturnInfo.class);
					boolean isOk = classReturnInfo.flag;
					if (isOk) {
						// For example, a reply of 5 classes sets isHadMore to true, while a reply
						// of 3 sets it to false, so finishRefresh then shows the no-more state.
						if (classReturnInfo.result.size() < PAGE_SIZE) {
							isHadMore = false;
						} else {
							isHadMore = true;
						}
						// New rows are appended and only onRefresh clears the list, so pages build
						// up in order.
						mClassInfos.addAll(classReturnInfo.result);
						mClassAdapter.notifyDataSetChanged();
						finishRefresh();
					} else {
						ToastUtil.show(getActivity(), classReturnInfo.msg);
						finishRefresh();
					}
				}
			}
		});
	}

	/**
	 * Ends both the pull and get-more states. isHadMore decides between allowing another get-more
	 * and marking the end, and an empty list also shows the no-data view.
	 */
	private void finishRefresh() {
		mClassListView.refreshComplete();
		if (isHadMore) {
			mClassListView.getMoreComplete();
		} else {
			mClassListView.setNoMore();
		}
		if (mClassInfos == null || mClassInfos.size() == 0) {
			mClassListView.setNoData();
		}
	}

	@Override
	public void onRefresh() {
		// Order matters: page and the list are reset before the fetch, so the reply replaces the
		// old rows instead of adding to them.
		page = 1;
		mClassInfos.clear();
		getAllClassList();
	}

	@Override
	public void onGetMore() {
		page++;
		getAllClassList();
	}

}
