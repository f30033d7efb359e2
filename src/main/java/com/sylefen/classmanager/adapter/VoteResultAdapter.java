/*
 * Feeds a list view with the answer options of the first question in an ExamModel, one row per
 * choice. getCount and getItem both read examModel.getQuestions().get(0).getChoices(), and getView
 * fills each row through a ViewHolder stored as the row's tag, showing the option letter, its text
 * and its rate as both a bar and a percentage. Questions after the first are never shown.
 */
package com.sylefen.classmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylefen.classmanager.data.Vote;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.exam.entity.ExamChoiceModel;
import com.sylefen.manager.exam.entity.ExamModel;
import com.sylefen.manager.exam.entity.ExamQuestionModel;

import java.util.ArrayList;

public class VoteResultAdapter extends BaseAdapter{

	private ArrayList<Vote> list;
	private Context context;
	private ExamModel examModel;
	/**
	 * The exam is kept as given and read again on every getCount and getView call, so later
	 * changes to it show once the list is redrawn.
	 */
	public VoteResultAdapter(Context context,ExamModel list){
		this.context=context;
		this.examModel=list;
	}
	/**
	 * Only the first question's choices are counted, matching what getItem and getView read.
	 */
	@Override
	public int getCount() {
		// 没有题目或题目没有选项时列表为空
		if(examModel!=null&&examModel.getQuestions()!=null&&examModel.getQuestions().size()>0&&examModel.getQuestions().get(0).getChoices()!=null)
			return examModel.getQuestions().get(0).getChoices().size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(examModel!=null&&examModel.getQuestions()!=null)
			return examModel.getQuestions().get(0).getChoices().get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A new row is inflated and its child views looked up once; a recycled row reuses the
		// ViewHolder stored in its tag.
		if(convertView==null){
			vh = new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_vote, null);
			vh.tv_choose = (TextView) convertView.findViewById(R.id.tv_choose);
			vh.tv_choose_dec = (TextView) convertView.findViewById(R.id.tv_choose_dec);
			vh.progressbar = (ProgressBar) convertView.findViewById(R.id.progressbar);
			vh.speed = (TextView) convertView.findViewById(R.id.speed);
			vh.layout_progress = (LinearLayout) convertView.findViewById(R.id.layout_progress);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder) convertView.getTag();
		}
		// The progress area is made visible on every bind, so a recycled row always shows it.
		vh.layout_progress.setVisibility(View.VISIBLE);
		// Any exception while filling the row is caught, so the view is still returned.
		try {
			ExamQuestionModel examQuestionModel = examModel.getQuestions().get(0);
			ExamChoiceModel choice=examQuestionModel.getChoices().get(position);
			// The letter follows the position: position 0 shows A and position 2 shows C.
			vh.tv_choose.setText((char)('A' + position)+"");
			vh.tv_choose_dec.setText(choice.getContent());
			// The bar runs to 1000 so that one decimal place of a percentage fits. For example, a
			// rate of 0.4567 gives progress 456 and the text 45.6%, because the int cast drops the
			// rest.
			vh.progressbar.setMax(1000);
			vh.progressbar.setProgress((int)(choice.getRate()*1000));
			vh.speed.setText(""+(double)(((int)(choice.getRate()*1000)))/10+"%");
		} catch (Exception e) {
		}
		return convertView;
	}

	private class ViewHolder{
		TextView tv_choose,tv_choose_dec,speed;
		ProgressBar progressbar;
		LinearLayout layout_progress;
	}
}
