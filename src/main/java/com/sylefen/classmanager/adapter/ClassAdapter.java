/*
 * Backs a list of classes, one row per ClassInfo. Each row shows the name, the start~end time
 * range, the user group, the joined/total count, the address and a state badge. The badge state
 * comes from ClassUtil.getClassState on the start and end times when fromFlag is 1, and from the
 * record's own state otherwise. States 1 to 5 each map to a label and a background drawable. Rows
 * are recycled through a ViewHolder kept in the view tag.
 */
package com.sylefen.classmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylefen.classmanager.ClassUtil;
import com.sylefen.classmanager.data.ClassInfo;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.util.JsonUtil;

import java.util.List;

public class ClassAdapter extends BaseAdapter {

  private Context mContext;
  private List<ClassInfo> mClassInfos;
  /**
   * Selects where the row state comes from: 1 means it is computed from the class times, and any
   * other value means the stored state is used.
   */
  private int fromFlag;

  public ClassAdapter(Context ctx, List<ClassInfo> list, int fromFlag) {
    this.mContext = ctx;
    this.mClassInfos = list;
    this.fromFlag = fromFlag;
  }

  @Override
  public int getCount() {
    return mClassInfos.size();
  }

  @Override
  public Object getItem(int pos) {
    return mClassInfos.get(pos);
  }

  @Override
  public long getItemId(int pos) {
    return pos;
  }

  @Override
  public View getView(int pos, View v, ViewGroup objGroup) {
    ViewHolder viewHolder = null;
    // Inflates and looks up the views only when no recycled view is given; otherwise the tagged
    // holder is reused.
    if (v == null) {
      viewHolder = new ViewHolder();
      v = LayoutInflater.from(mContext).inflate(R.layout.class_item, null);
      viewHolder.tv_title = (TextView) v.findViewById(R.id.item_title);
      viewHolder.tv_time = (TextView) v.findViewById(R.id.class_time);
      viewHolder.tv_people = (TextView) v.findViewById(R.id.class_pep);
      viewHolder.tv_num = (TextView) v.findViewById(R.id.class_pep_num);
      viewHolder.tv_addr = (TextView) v.findViewById(R.id.class_addr);
      viewHolder.tv_state = (TextView) v.findViewById(R.id.class_state);
      viewHolder.tv_time_lev = (TextView) v.findViewById(R.id.class_time_lev);
      v.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) v.getTag();
    }
    ClassInfo mClassInfo = mClassInfos.get(pos);
    viewHolder.tv_title.setText(mClassInfo.getClassName());
    // Both ends use "MM月dd日 HH:mm" and are joined by "~", giving month, day, hour and minute for
    // each end.
    viewHolder.tv_time.setText(JsonUtil.timestamp2String(mClassInfo.getStartTime(), "MM月dd日 HH:mm") + "~"
        + JsonUtil.timestamp2String(mClassInfo.getEndTime(), "MM月dd日 HH:mm"));
    viewHolder.tv_people.setText(mClassInfo.getUsergroup());
    // A record with 12 joined of 30 users shows "12/30".
    viewHolder.tv_num.setText(mClassInfo.getJoinedUserCount() + "/" + mClassInfo.getUserCounts());
    viewHolder.tv_addr.setText(mClassInfo.getAddress());
    
    // Starts at 0; a state outside 1 to 5 matches no branch below, so the badge text and
    // background are left as they were.
    int state = 0;
    if (fromFlag == 1) {// state derived from the class start and end times
      state = ClassUtil.getClassState(mClassInfo.getStartTime(), mClassInfo.getEndTime());
    } else {
      state = mClassInfo.getState();
    }
    
    if (state == 1) {
      viewHolder.tv_state.setText("已参加");
      viewHolder.tv_state.setBackgroundResource(R.drawable.class_bg_state05);
    } else if (state == 2) {
      viewHolder.tv_state.setText("未参加");
      viewHolder.tv_state.setBackgroundResource(R.drawable.class_bg_state04);
    } else if (state == 3) {
      viewHolder.tv_state.setText("未开始");
      viewHolder.tv_state.setBackgroundResource(R.drawable.class_bg_state04);
    } else if (state == 4) {
      viewHolder.tv_state.setText("上课中");
      viewHolder.tv_state.setBackgroundResource(R.drawable.class_bg_state06);
    } else if (state == 5) {
      viewHolder.tv_state.setText("已结束");
      viewHolder.tv_state.setBackgroundResource(R.drawable.class_bg_state07);
    }

    return v;
  }

  class ViewHolder {

    public TextView tv_title;
    public TextView tv_num;
    public TextView tv_people;
    public TextView tv_state;
    public TextView tv_time;
    public TextView tv_time_lev;
    public TextView tv_addr;
  }
}
