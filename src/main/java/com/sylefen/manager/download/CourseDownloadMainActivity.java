/*
 * Shows the download manager's entries in two tabs, unfinished and finished, and lets the user
 * delete an entry. The tab comes from the intent extra "selectedPagerIndex" (default 0) and
 * changes when a tab is clicked. Every tab click, delete, and ADDED or FINISHED broadcast calls
 * refreshList, which rebuilds mShowList from the manager's shared list and tells the adapter. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.sylefen.manager.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线课程：selectedPagerIndex 为 0 时列出还没下完的，为 1 时列出已下载的。删除一条会发出
 * ACTION_DOWNLOAD_COURSE_DELETED，课程详情页据此刷新下载按钮。
 */
public class CourseDownloadMainActivity extends BaseActivity {

	private TextView tvTabLoading;
	private TextView tvTabFinished;
	private TextView tvEmpty;
	/**
	 * 0 selects unfinished entries and 1 finished ones; any other extra value, e.g. 2, greys both
	 * tabs and lists the unfinished entries, because finished == false is then chosen.
	 */
	private int selectedPagerIndex;
	/**
	 * Filtered view that the adapter reads; refreshList clears and refills it with the same
	 * DownloadInfo objects the manager holds.
	 */
	private List<DownloadInfo> mShowList = new ArrayList<DownloadInfo>();
	private DownloadAdapter mAdapter;
	private DownloadManager dm;

	/**
	 * Listens only for ADDED and FINISHED. State changes in between (STARTED, LOADING) send
	 * nothing, so a row's label can lag until the next refresh or redraw.
	 */
	private BroadcastReceiver brDownload = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshList();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_download_main);
		dm = DownloadService.getDownloadManager(this);
		selectedPagerIndex = getIntent().getIntExtra("selectedPagerIndex", 0);

		findViewById(R.id.btn_download_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTabLoading = (TextView) findViewById(R.id.tv_tab_loading);
		tvTabFinished = (TextView) findViewById(R.id.tv_tab_finished);
		tvEmpty = (TextView) findViewById(R.id.tv_download_empty);
		View.OnClickListener tabListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shared listener tells the tabs apart by identity, so any view other than the
				// finished tab selects index 0.
				selectedPagerIndex = v == tvTabFinished ? 1 : 0;
				refreshList();
			}
		};
		tvTabLoading.setOnClickListener(tabListener);
		tvTabFinished.setOnClickListener(tabListener);

		ListView lvDownload = (ListView) findViewById(R.id.lv_download);
		mAdapter = new DownloadAdapter();
		lvDownload.setAdapter(mAdapter);

		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_ADDED);
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_FINISHED);
		registerReceiver(brDownload, filter);
		refreshList();
	}

	private void refreshList() {
		tvTabLoading.setTextColor(selectedPagerIndex == 0 ? Color.parseColor("#249ddd") : Color.GRAY);
		tvTabFinished.setTextColor(selectedPagerIndex == 1 ? Color.parseColor("#249ddd") : Color.GRAY);
		mShowList.clear();
		for (DownloadInfo info : dm.getDownloadInfoList()) {
			// Only SUCCESS counts as finished, so WAITING, running and FAILURE entries stay in the
			// first tab; e.g. with index 1, a SUCCESS entry gives true == true and is kept.
			boolean finished = info.getState() == DownloadInfo.State.SUCCESS;
			if (finished == (selectedPagerIndex == 1)) {
				mShowList.add(info);
			}
		}
		tvEmpty.setVisibility(mShowList.isEmpty() ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(brDownload);
	}

	/**
	 * Maps a state to its row label; STARTED and LOADING share one label, and the default branch
	 * covers CANCELLED.
	 */
	private static String stateText(DownloadInfo.State state) {
		switch (state) {
		case WAITING:
			return "等待下载";
		case STARTED:
		case LOADING:
			return "正在下载";
		case SUCCESS:
			return "已下载";
		case FAILURE:
			return "下载失败";
		default:
			return "已取消";
		}
	}

	class DownloadAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mShowList.size();
		}

		@Override
		public Object getItem(int position) {
			return mShowList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, so every text and the delete listener are set again below for
				// the current position.
				convertView = getLayoutInflater().inflate(R.layout.course_download_item, parent, false);
			}
			final DownloadInfo info = mShowList.get(position);
			((TextView) convertView.findViewById(R.id.tv_download_name)).setText(info.getName());
			((TextView) convertView.findViewById(R.id.tv_download_state)).setText(stateText(info.getState()));
			Button btnDelete = (Button) convertView.findViewById(R.id.btn_download_delete);
			// The listener captures this row's DownloadInfo, not its position, so a later refill
			// of mShowList cannot make it delete a different entry.
			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// removeDownload marks the entry CANCELLED, drops it and its file, and
					// broadcasts a delete; the list is rebuilt directly here because this receiver
					// does not listen for that broadcast.
					dm.removeDownload(info);
					refreshList();
				}
			});
			return convertView;
		}
	}
}
