/*
 * Lists course notices, each row showing the title, the time since publishing and the content
 * clipped to four lines, with a toggle button only for long content. The toggle reads the row's
 * current line limit to decide whether to expand to 200 lines or fold back, so each row keeps its
 * fold state in its own view.
 */
package com.sylefen.classmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sylefen.classmanager.data.CourseNoticeInfo;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.util.JsonUtil;

import java.util.List;

/**
 * 课程列表获取课程公告的适配器
 */
public class CourseNoticeAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<CourseNoticeInfo> couseNoticeInfos = null;
	public final int ORIGINAL_LINES = 4;// 原始行数
	public final int MAX_LINES = 200;// 最大行数
	/**
	 * True when the row whose button was clicked last is collapsed. Each click first reads it from
	 * that row's own text, so every row folds on its own.
	 */
	protected boolean unfold = true;

	public CourseNoticeAdapter(Context mContext,
			List<CourseNoticeInfo> couseNoticeInfos) {
		super();
		this.mContext = mContext;
		this.couseNoticeInfos = couseNoticeInfos;
	}

	@Override
	public int getCount() {
		return couseNoticeInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return couseNoticeInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only new rows get a holder; a recycled view is assumed to carry one from an earlier
		// call.
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(R.layout.announcement_item, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_announcement);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_announcement2);
			holder.tv_notice_time = (TextView) convertView.findViewById(R.id.tv_announcent_content);
			holder.ib_expand = (ImageButton) convertView.findViewById(R.id.bt_expand);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CourseNoticeInfo item = couseNoticeInfos.get(position);
		holder.tv_title.setText(item.getTitle());
		// Every bind resets the text to 4 lines and the button to its collapsed icon, so a reused
		// row always starts collapsed.
		holder.tv_content.setMaxLines(ORIGINAL_LINES);
		holder.ib_expand.setBackgroundResource(R.drawable.btn_unfold02_f);
		// Shows the time since publishing plus the suffix "前", computed from the current clock and
		// the notice's publish time.
		holder.tv_notice_time.setText(JsonUtil.diffBetweenTwoTime2(
				System.currentTimeMillis(), item.getPublishTime())
				+ "前");
		
		if (item.getContent()!=null) {//为空的时候不显示
			String mindcontent = item.getContent();
			// The button shows only for content of 100 characters or more, so 99 characters hide
			// it; INVISIBLE keeps its space in the layout.
			if (mindcontent.length()<100) {
				holder.ib_expand.setVisibility(View.INVISIBLE);
			}else{
				holder.ib_expand.setVisibility(View.VISIBLE);
			}
			holder.tv_content.setText(mindcontent);	
		} else {
			// 复用的行不留上一条通知的内容和按钮
			holder.tv_content.setText("");
			holder.ib_expand.setVisibility(View.INVISIBLE);
		}
		
		// A new listener is set on every bind; it holds no position and works only from the
		// clicked view.
		holder.ib_expand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Climbs two parents from the button to reach the row, then finds the content text
				// there. This depends on the button sitting exactly two levels below a view that
				// holds that text.
				View pview = (View) v.getParent().getParent();
				unfold = ((TextView) pview.findViewById(R.id.tv_announcement2)).getMaxLines() == ORIGINAL_LINES;
				if (unfold) {
					v.setBackgroundResource(R.drawable.btn_unfold02);
					unfold = false;
					TextView tv = (TextView) pview.findViewById(R.id.tv_announcement2);
					tv.setMaxLines(MAX_LINES);
				} else {
					v.setBackgroundResource(R.drawable.btn_unfold02_f);
					unfold = true;
					TextView tv = (TextView) pview.findViewById(R.id.tv_announcement2);
					tv.setMaxLines(ORIGINAL_LINES);
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches the four subviews, found once per inflated row.
	 */
	public class ViewHolder {
		public TextView tv_title;
		public TextView tv_content;
		public TextView tv_notice_time;
		public ImageButton ib_expand;
	}

}
