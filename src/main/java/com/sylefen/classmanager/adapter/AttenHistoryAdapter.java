/*
 * Backs a list of attendance records, one row per AttenHistory. Each row shows the record name,
 * the class start time, and, depending on the record's state, either the sign-in time or a
 * not-signed label. Recycled rows keep their looked-up TextViews in a ViewHolder stored as the
 * view tag.
 */
package com.sylefen.classmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylefen.classmanager.data.AttenHistory;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.util.JsonUtil;

import java.util.List;

public class AttenHistoryAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference, so each call reads the caller's list as it is at that moment.
	 */
	private List<AttenHistory> attenHistorys;

	public AttenHistoryAdapter(Context Context, List<AttenHistory> list) {
		this.mContext = Context;
		this.attenHistorys = list;
	}

	@Override
	public int getCount() {
		return attenHistorys.size();
	}

	@Override
	public Object getItem(int position) {
		return attenHistorys.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates only when no recycled view is given; the holder saved as the tag lets recycled
		// rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.mContext).inflate(
					R.layout.activity_attendance_history_item, null);
			viewHolder = new ViewHolder();
			viewHolder.item_tv_title = (TextView) convertView
					.findViewById(R.id.item_tv_title);

			viewHolder.item_tv_classtime = (TextView) convertView
					.findViewById(R.id.item_tv_classtime);
			viewHolder.item_tv_attendanceTime = (TextView) convertView
					.findViewById(R.id.item_tv_attendanceTime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		AttenHistory attenHis = attenHistorys.get(position);
		viewHolder.item_tv_title.setText(attenHis.getSignDefineName());
		viewHolder.item_tv_classtime.setText("上课时间:  "
				+ JsonUtil.timestamp2String(attenHis.getStartTime(), "MM月dd日HH:mm:ss"));
		// The state is compared as a string. "1" shows the sign-in time in black02, "2" shows the
		// not-signed text in tv_attenhistory, and no other value sets this field.
		if ("1".equals(attenHis.getState())) {
			viewHolder.item_tv_attendanceTime.setTextColor(mContext.getResources().getColor(R.color.black02));
			viewHolder.item_tv_attendanceTime.setText(JsonUtil.timestamp2String(
					attenHis.getSignTime(), "MM月dd日HH:mm:ss"));
		} else if ("2".equals(attenHis.getState())) {
			viewHolder.item_tv_attendanceTime
					.setTextColor(mContext.getResources().getColor(R.color.tv_attenhistory));
			viewHolder.item_tv_attendanceTime.setText("未签到");
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView item_tv_attendanceTime;
		public TextView item_tv_classtime;
		public TextView item_tv_title;
	}
}
