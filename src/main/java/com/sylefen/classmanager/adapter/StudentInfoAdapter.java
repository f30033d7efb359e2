/*
 * Binds a list of StudentInfo items to std_list_item rows, one row per element, reusing inflated
 * rows through a ViewHolder stored in the view tag. Each bind writes the name, resets the avatar
 * to the default drawable and then asks ImageLoaderUtil to load the student's head URL into it.
 */
package com.sylefen.classmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylefen.classmanager.data.StudentInfo;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.imageview.ImageLoaderUtil;

import java.util.List;

/**
 * 学员列表的适配器：每行显示学员的头像和姓名。
 */
public class StudentInfoAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The adapter keeps the list it was given rather than a copy, so changes the owner makes show
	 * up after notifyDataSetChanged.
	 */
	private List<StudentInfo> studentInfos;

	public StudentInfoAdapter(Context context, List<StudentInfo> list) {
		this.mContext = context;
		this.studentInfos = list;
	}

	@Override
	public int getCount() {
		return studentInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return studentInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so one is inflated and its child
		// views are looked up once; recycled rows take them from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.std_list_item, null);
			holder = new ViewHolder();
			holder.iv_head = (ImageView) convertView.findViewById(R.id.std_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.std_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		StudentInfo info = studentInfos.get(position);
		holder.tv_name.setText(info.getName());
		// 先放默认头像，避免复用的行显示上一个人的头像
		holder.iv_head.setImageResource(R.drawable.head_small);
		ImageLoaderUtil.displayImage(info.getHeadurl(), holder.iv_head, Integer.MIN_VALUE);
		return convertView;
	}

	class ViewHolder {
		ImageView iv_head;
		TextView tv_name;
	}
}
