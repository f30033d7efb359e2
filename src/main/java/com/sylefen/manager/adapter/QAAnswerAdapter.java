/*
 * Binds answer maps to qa_answer_item rows, reading fields through the key array
 * Interface.QA_ANSWER_RESULT at indices 1 to 4. The reply button writes a head into the
 * HeadStaticEditText given to the constructor, so every row edits the same answer box.
 */
package com.sylefen.manager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.service.Interface;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.TimeHelp;
import com.sylefen.manager.view.HeadStaticEditText;

import java.util.List;
import java.util.Map;

/**
 * 问题的回答列表：回答者（匿名时显示“匿名”）、内容（含表情）、时间；
 * 点“回复”把“回复<名字>:”设为回答框的头部。
 */
public class QAAnswerAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> mList;
	private HeadStaticEditText mMind;

	public QAAnswerAdapter(Context context, List<Map<String, Object>> list,
			HeadStaticEditText mind) {
		this.mContext = context;
		this.mList = list;
		this.mMind = mind;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.qa_answer_item, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.btn_reply = (Button) convertView.findViewById(R.id.btn_reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the exact string "1" under the anonymous key marks an answer as anonymous; any
		// other value or a missing key shows the real name.
		Map<String, Object> map = mList.get(position);
		// 字段：1 名字，2 内容，3 时间，4 匿名
		final String name = "1".equals(map.get(Interface.QA_ANSWER_RESULT[4])) ? "匿名"
				: (String) map.get(Interface.QA_ANSWER_RESULT[1]);
		holder.tv_name.setText(name);
		holder.tv_content.setText(StringUtil.getSpString(mContext,
				(String) map.get(Interface.QA_ANSWER_RESULT[2])));
		// Times are stored as strings in the map and formatted by TimeHelp.LongTOFormat.
		holder.tv_time.setText(TimeHelp.LongTOFormat((String) map.get(Interface.QA_ANSWER_RESULT[3])));
		holder.btn_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the displayed name, so replying to an anonymous answer gives the head
				// "回复匿名:".
				String head = "回复" + name + ":";
				// The old head is cleared before the text is replaced, then the new head is set;
				// for the head "回复A:" the cursor goes to index 4, just after it, before the box
				// takes focus.
				mMind.clearHead();
				mMind.setText(head);
				mMind.setSelection(head.length());
				mMind.setHead(head);
				mMind.requestFocus();
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_name; // 回答者
		TextView tv_content; // 回答内容
		TextView tv_time; // 时间
		Button btn_reply; // 回复
	}
}
