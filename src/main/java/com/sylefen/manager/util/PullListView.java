/*
 * Tracks three flags: refreshing, loadingMore and hasMore. A pull past the threshold, or
 * performRefresh, calls onRefresh, and the caller ends it with refreshComplete. A tap on the
 * footer, or a scroll that stops with the footer in view, calls onGetMore, which is ended by
 * getMoreComplete, setNoMore or setNoData. getMore is refused while either operation runs or after
 * no-more is set, so each start must be closed or paging stops for good.
 */
package com.sylefen.manager.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的列表。刷新头是第 0 行且不可选，数据行从 1 开始；加载更多的脚在数据行之后。
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnGetMoreListener {
		void onGetMore();
	}

	/**
	 * Compared with the halved drag, so the finger must travel more than 120 px.
	 */
	private static final int PULL_DISTANCE = 60;
	private TextView tvHeader;
	private TextView tvFooter;
	private OnRefreshListener onRefreshListener;
	private OnGetMoreListener onGetMoreListener;
	private boolean refreshing = false;
	private boolean loadingMore = false;
	private boolean hasMore = true;
	/**
	 * -1 means the gesture did not begin with the header row in view, and then the move and up
	 * handlers ignore it.
	 */
	private float downY = -1;

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout header = new LinearLayout(context);
		tvHeader = new TextView(context);
		tvHeader.setGravity(Gravity.CENTER);
		tvHeader.setPadding(0, 20, 0, 20);
		tvHeader.setVisibility(View.GONE);
		header.addView(tvHeader, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Passing false for selectable keeps the header out of clicks, while the footer is added
		// selectable so that performItemClick sees taps on it.
		addHeaderView(header, null, false);
		tvFooter = new TextView(context);
		tvFooter.setGravity(Gravity.CENTER);
		tvFooter.setPadding(0, 20, 0, 20);
		tvFooter.setText("加载更多");
		addFooterView(tvFooter, null, true);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.onRefreshListener = listener;
	}

	public void setOnGetMoreListener(OnGetMoreListener listener) {
		this.onGetMoreListener = listener;
	}

	/** 显示刷新中，有监听时开始刷新；从第一页重新来，又可能有更多 */
	public void performRefresh() {
		refreshing = true;
		hasMore = true;
		tvHeader.setText("正在刷新...");
		tvHeader.setVisibility(View.VISIBLE);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}

	public void refreshComplete() {
		refreshing = false;
		tvHeader.setVisibility(View.GONE);
	}

	/** 本页加载完成；之前已 setNoMore/setNoData 的，脚上的字不变 */
	public void getMoreComplete() {
		loadingMore = false;
		if (hasMore) {
			tvFooter.setText("加载更多");
		}
	}

	public void setNoMore() {
		loadingMore = false;
		hasMore = false;
		tvFooter.setText("没有更多了");
	}

	public void setNoData() {
		loadingMore = false;
		hasMore = false;
		tvFooter.setText("暂无数据");
	}

	private void getMore() {
		// Also refused while refreshing, so a reload and a page load never run at the same time.
		if (hasMore && !loadingMore && !refreshing && onGetMoreListener != null) {
			loadingMore = true;
			tvFooter.setText("加载中...");
			onGetMoreListener.onGetMore();
		}
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// getCount includes the header and the footer, so the last position is always the footer
		// row.
		if (position == getCount() - 1) {
			getMore();
			return true;
		}
		return super.performItemClick(view, position, id);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires when scrolling settles with the footer as the last visible row; repeated idle
		// states are absorbed by the loadingMore guard.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			getMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && !refreshing && ev.getY() - downY > 0) {
				tvHeader.setVisibility(View.VISIBLE);
				// Example: a 150 px drag halves to 75, which is above 60, so the header reads
				// 松开刷新; a 100 px drag gives 50 and reads 下拉刷新.
				tvHeader.setText((ev.getY() - downY) / 2 > PULL_DISTANCE ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
		// CANCEL is handled like UP, so the header is resolved or hidden even when a parent takes
		// over the gesture.
		case MotionEvent.ACTION_CANCEL:
			if (downY >= 0 && !refreshing) {
				if ((ev.getY() - downY) / 2 > PULL_DISTANCE) {
					performRefresh();
				} else {
					tvHeader.setVisibility(View.GONE);
				}
			}
			downY = -1;
			break;
		}
		// Every event still reaches ListView, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}
}
