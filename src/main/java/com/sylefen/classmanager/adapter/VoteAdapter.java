/*
 * Shows vote choices as rows labelled A, B, C and so on in list order, with each choice's content
 * beside the letter. The letter's selected state comes from the parent ListView when it is in
 * multiple-choice mode, and otherwise from curPos, which the owner sets through setCurPos and must
 * follow with notifyDataSetChanged before rows redraw.
 */
package com.sylefen.classmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.exam.entity.ExamChoiceModel;

import java.util.List;

/**
 * 投票选项的适配器：每行显示选项字母和内容，选中的行字母高亮。
 * 单选看 curPos，多选看列表中被勾选的行。
 */
public class VoteAdapter extends BaseAdapter {
	private Context mContext;
	private List<ExamChoiceModel> choices;
	/**
	 * -1 matches no row, so in single-choice mode nothing is highlighted until setCurPos is
	 * called.
	 */
	private int curPos = -1;

	public VoteAdapter(Context context, List<ExamChoiceModel> choices) {
		this.mContext = context;
		this.choices = choices;
	}

	public void setCurPos(int curPos) {
		this.curPos = curPos;
	}

	@Override
	public int getCount() {
		return choices.size();
	}

	@Override
	public Object getItem(int position) {
		return choices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_vote, null);
			vh = new ViewHolder();
			vh.tv_choose = (TextView) convertView.findViewById(R.id.tv_choose);
			vh.tv_choose_dec = (TextView) convertView.findViewById(R.id.tv_choose_dec);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The letter comes from the position: position 0 gives "A", position 2 gives "C".
		vh.tv_choose.setText((char) ('A' + position) + "");
		vh.tv_choose_dec.setText(choices.get(position).getContent());
		// The parent is cast to ListView, so the adapter only works when attached to a ListView.
		ListView lv = (ListView) parent;
		boolean checked;
		if (lv.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
			checked = lv.isItemChecked(position);
		} else {
			checked = position == curPos;
		}
		// Set on every bind, so a recycled row never keeps the highlight of the row it showed
		// before.
		vh.tv_choose.setSelected(checked);
		return convertView;
	}

	class ViewHolder {
		TextView tv_choose, tv_choose_dec;
	}
}
