/*
 * Lists questions with a title, content, comment count and avatar, and opens the question detail
 * screen when a row is tapped. Title and content pass through StringUtil.getSpString before
 * display. The tapped position indexes back into the same list to pick the Question sent to the
 * detail screen.
 */
package com.sylefen.classmanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.classmanager.data.Question;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.imageview.ImageLoaderUtil;
import com.sylefen.manager.qa.QADetailActivity;
import com.sylefen.manager.util.StringUtil;

import java.util.List;

public class QuestionAdapter extends BaseAdapter {

	private Context mContext;
	private List<Question> questions;
	public String tag = "Scho";

	public QuestionAdapter(Context context, List<Question> questions) {
		super();
		this.mContext = context;
		this.questions = questions;
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Object getItem(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		// Only new rows get a holder; recycled views reuse the cached one.
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(R.layout.qustion_item, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_qustion);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_qustion2);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_que_count);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Question question = questions.get(position);
		holder.tv_content.setText(StringUtil.getSpString(mContext, question.getComment()));
		holder.tv_title.setText(StringUtil.getSpString(mContext, question.getMind()));
		holder.tv_count.setText(String.valueOf(question.getComments()));

		String imUrl = question.getHeadurl();
		// The placeholder is set first, then the image loader is given this row's URL. With no URL
		// only the placeholder is shown, replacing any avatar left from a reused row.
		if (!TextUtils.isEmpty(imUrl)) {
			holder.iv_head.setVisibility(View.VISIBLE);
			holder.iv_head.setImageResource(R.drawable.head_small);
			ImageLoaderUtil.displayImage(imUrl, holder.iv_head, Integer.MIN_VALUE);
		} else {
			holder.iv_head.setImageResource(R.drawable.head_small);
		}
		// A new listener is set on each bind, so a recycled row opens the question it now shows.
		convertView.setOnClickListener(new ClickListener(position));
		Log.e(tag, "-------------new");
		return convertView;
	}

	public class ViewHolder {
		public TextView tv_title;// 提问
		public TextView tv_content;// 提问内容
		public TextView tv_count;// 评论数
		public ImageView iv_head;// 头像
	}

	class ClickListener implements View.OnClickListener {

		private int position;

		ClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intentQ = new Intent(mContext, QADetailActivity.class);
			intentQ.putExtra("isFromClass", true);
			// Reads the list at click time, so this sends whatever Question sits at that position
			// then. The isFromClass extra tells the detail screen it was opened from the class
			// view.
			intentQ.putExtra("questionInfo", questions.get(position));
			mContext.startActivity(intentQ);

		}
	}

}
