/*
 * Binds course comment maps to note_list_item rows: name, optional level, company, formatted time,
 * content with emoticons via StringUtil.getSpString, the replied-to name, and an avatar with a
 * default image. Each row's reply button writes the comment's "id" and "userid" into static fields
 * of NoteActivity and asks that activity to show its comment area with a reply prompt. The context
 * passed in must therefore be a NoteActivity, since the click casts it.
 */
package com.sylefen.manager.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.manager.activity.NoteActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.TimeHelp;

import java.util.List;
import java.util.Map;

/**
 * 课程评论列表：每行一条评论，回复按钮把输入框换成回复这条评论。
 */
public class NoteListViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mList;

	public NoteListViewAdapter(Context context, List<Map<String, String>> list) {
		this.mContext = context;
		this.mList = list;
	}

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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.note_list_item, null);
			holder = new ViewHolder();
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_note_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_note_name);
			holder.tv_lvl = (TextView) convertView.findViewById(R.id.tv_note_lvl);
			holder.tv_company = (TextView) convertView.findViewById(R.id.tv_note_company);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_note_time);
			holder.tv_comment_on = (TextView) convertView.findViewById(R.id.tv_note_comment_on);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_note_content);
			holder.btn_reply = (Button) convertView.findViewById(R.id.btn_note_reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Map<String, String> map = mList.get(position);
		holder.tv_name.setText(map.get("name"));
		// An empty or missing level shows nothing; a value "3" shows "LV3".
		holder.tv_lvl.setText(TextUtils.isEmpty(map.get("lvl")) ? "" : "LV" + map.get("lvl"));
		holder.tv_company.setText(map.get("company"));
		// The time is kept as a string in the map and formatted by TimeHelp.LongTOFormat.
		holder.tv_time.setText(TimeHelp.LongTOFormat(map.get("time")));
		holder.tv_content.setText(StringUtil.getSpString(mContext, map.get("content")));
		// 回复别人的评论时显示被回复的人
		String commentOnName = map.get("comment_on_name");
		// Visibility is set in both branches because a recycled row may still show the previous
		// row's reply label.
		if (TextUtils.isEmpty(commentOnName)) {
			holder.tv_comment_on.setVisibility(View.GONE);
		} else {
			holder.tv_comment_on.setVisibility(View.VISIBLE);
			holder.tv_comment_on.setText("回复 " + commentOnName);
		}
		ImageLoaderUtil.displayImage(map.get("headurl"), holder.iv_head, R.drawable.note_head_default);
		// A new listener is set on each bind so it captures this row's map rather than the one the
		// recycled view showed before.
		holder.btn_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Written before showCommentArea is called, so they already hold this comment's id
				// and author when the reply area appears.
				NoteActivity.comment_on_id = map.get("id");
				NoteActivity.comment_on_userid = map.get("userid");
				((NoteActivity) mContext).showCommentArea("回复" + map.get("name") + ":");
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView iv_head;// 头像
		TextView tv_name;// 姓名
		TextView tv_lvl;// 等级
		TextView tv_company;// 公司
		TextView tv_time;// 时间
		TextView tv_comment_on;// 回复的人
		TextView tv_content;// 评论内容
		Button btn_reply;// 回复
	}
}
