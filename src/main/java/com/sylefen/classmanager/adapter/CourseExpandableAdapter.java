/*
 * Shows course groups in an expandable list: each group header is colored by its position, and
 * each child row is one course, with a collapsed group cut to three courses plus a "load more"
 * row. The per-group flags in groupExpandStateList drive both the child count and which row
 * getChildView builds. initGroupExpandState must add one flag per group before the list asks for
 * children, or the flag lookups throw. Tapping "load more" sets that group's flag and refreshes
 * the list. Tapping a course first asks ClassUtil.isCourseEnable, then opens the note screen, or
 * fetches exam or vote data over HTTP and starts the matching screen.
 */
package com.sylefen.classmanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.classmanager.ClassUtil;
import com.sylefen.classmanager.activity.VoteActivity;
import com.sylefen.classmanager.activity.VoteResultActivity;
import com.sylefen.classmanager.data.CourseItem;
import com.sylefen.classmanager.data.CouseGroupInfo;
import com.sylefen.classmanager.data.ExamReturnInfo;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.NoteActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.exam.ExamStartActivity;
import com.sylefen.manager.exam.SurveyStartActivity;
import com.sylefen.manager.exam.entity.ExamModel;
import com.sylefen.manager.util.JsonUtil;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.manager.view.SchoProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程适配器
 */
public class CourseExpandableAdapter extends BaseExpandableListAdapter {
	/**
	 * Used to inflate every row, show toasts and start the course screens.
	 */
	private Context mContext = null;
	/**
	 * Group headers; index i here must match index i in allCourseLists and in
	 * groupExpandStateList.
	 */
	private List<CouseGroupInfo> couseGroupInfos = null;
	/**
	 * One course list per group. Both lists are held by reference, so changes the caller makes
	 * show up after notifyDataSetChanged.
	 */
	private List<List<CourseItem>> allCourseLists = null;
	/**
	 * Courses shown in a collapsed group; the row right after them becomes the "load more" row.
	 */
	private final int MAX_COURSE_NUM = 3;
	/**
	 * One flag per group, true once that group's "load more" row was tapped; it stays empty until
	 * initGroupExpandState fills it.
	 */
	private List<Boolean> groupExpandStateList = new ArrayList<Boolean>();

	public CourseExpandableAdapter(Context context,
			List<CouseGroupInfo> couseGroupInfos,
			List<List<CourseItem>> allCourseLists) {
		super();
		this.mContext = context;
		this.couseGroupInfos = couseGroupInfos;
		this.allCourseLists = allCourseLists;
	}

	/**
	 * Appends one false flag per group without clearing earlier flags, so a second call adds more
	 * after the old ones instead of resetting them.
	 */
	public void initGroupExpandState(int size) {
		for (int i = 0; i < size; i++)
			this.groupExpandStateList.add(false);
	}

	@Override
	public int getGroupCount() {
		return couseGroupInfos.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A collapsed group with more than three courses reports three courses plus one extra row
		// for "load more". Example: 7 courses collapsed gives 4 rows and expanded gives 7; 3
		// courses gives 3 either way, so no "load more" row appears.
		int num = allCourseLists.get(groupPosition).size();
		if (!groupExpandStateList.get(groupPosition) && num > MAX_COURSE_NUM) {
			num = MAX_COURSE_NUM + 1;
		}
		return num;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return couseGroupInfos.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return allCourseLists.get(groupPosition).get(childPosition);
	}

	/**
	 * Ids are just positions, which matches hasStableIds returning false.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Inflates a new header on each call, so no view holder is kept for group rows.
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.course_group_item, null);
		CouseGroupInfo couseGroupInfo = couseGroupInfos.get(groupPosition);

		TextView tv_head_color = (TextView) convertView
				.findViewById(R.id.head_color);
		TextView tv_title = (TextView) convertView
				.findViewById(R.id.coursr_group_title);// 组标题
		TextView tv_course_num = (TextView) convertView
				.findViewById(R.id.coursr_num);// 课程数量
		ImageView iv_arrow = (ImageView) convertView
				.findViewById(R.id.course_arrow);// 箭头

		tv_title.setText(couseGroupInfo.getCourseGroupTitle());
		tv_course_num.setText(String.valueOf(couseGroupInfo.getCourseNum()));

		// The header color cycles through three colors by position, so group 4 gets the same color
		// as group 1 (4 % 3 == 1).
		if (groupPosition % 3 == 0) {// 课前预习
			tv_head_color.setBackgroundResource(R.color.course_bg_keqian);
		} else if (groupPosition % 3 == 1) {// 课中强化
			tv_head_color.setBackgroundResource(R.color.course_bg_kezhong);
		} else if (groupPosition % 3 == 2) {// 课后拓展
			tv_head_color.setBackgroundResource(R.color.course_bg_kehou);
		}

		// The arrow follows the list's own expanded state, not groupExpandStateList.
		if (isExpanded) {
			iv_arrow.setImageResource(R.drawable.class_icon_more02);
		} else {
			iv_arrow.setImageResource(R.drawable.class_icon_more01);
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Positions 0 to 2 are always course rows, and later positions are course rows only once
		// the group is expanded. Otherwise the position can only be 3, because getChildrenCount
		// reports no more rows, and it shows the "load more" row.
		boolean isExpand = groupExpandStateList.get(groupPosition);
		if (childPosition < MAX_COURSE_NUM) {
			ChildViewHolder holder = null;
			// A recycled view may come from the "load more" layout, so the tag type is checked
			// before the view is reused as a course row.
			if (convertView == null
					|| !(convertView.getTag() instanceof ChildViewHolder)) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.class_course_item, null);
				holder = new ChildViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}

			final CourseItem courseInfo = allCourseLists.get(groupPosition).get(
					childPosition);

			holder.tv_course_title.setText(courseInfo.resourceName);// 资源名字
			holder.tv_note_num.setText(String.valueOf(courseInfo.userCount));// 学习人数
			holder.tv_course_type.setText(courseInfo.resourceTypeName);// 资源类型
			// 类型背景颜色
			setResourceBack(holder.tv_course_type, courseInfo.resourceType);

			if (courseInfo.isCompulsory != null) {
				// 是否是必修课程
				if (courseInfo.isCompulsory.equals("Y")) {
					holder.tv_course_bixiu.setVisibility(View.VISIBLE);
				} else if (courseInfo.isCompulsory.equals("N")) {
					holder.tv_course_bixiu.setVisibility(View.GONE);
				}
			}

			// 是否已完成的课程将文字和眼睛置灰
			setCompleteCourseGray(courseInfo.state, holder);

			// 点击条目进入课程
			convertView.setOnClickListener(new GoToCourseListener(groupPosition,
					courseInfo));

		} else if (isExpand) {
			// Same binding as the branch above, for positions past the first three of an expanded
			// group.
			ChildViewHolder holder = null;
			if (convertView == null
					|| !(convertView.getTag() instanceof ChildViewHolder)) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.class_course_item, null);
				holder = new ChildViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			final CourseItem courseInfo = allCourseLists.get(groupPosition).get(
					childPosition);

			holder.tv_course_title.setText(courseInfo.resourceName);// 资源名字
			holder.tv_note_num.setText(String.valueOf(courseInfo.userCount));// 学习人数
			holder.tv_course_type.setText(courseInfo.resourceTypeName);// 资源类型名字
			// 类型背景颜色
			setResourceBack(holder.tv_course_type, courseInfo.resourceType);

			if (courseInfo.isCompulsory != null) {
				// 是否是必修课程
				if (courseInfo.isCompulsory.equals("Y")) {
					holder.tv_course_bixiu.setVisibility(View.VISIBLE);
				} else if (courseInfo.isCompulsory.equals("N")) {
					holder.tv_course_bixiu.setVisibility(View.GONE);
				}
			}

			// 是否是已完成的课程将文字和眼睛置灰
			setCompleteCourseGray(courseInfo.state, holder);

			// 点击条目进入课程
			convertView.setOnClickListener(new GoToCourseListener(groupPosition,
					courseInfo));
		} else {
			MoreViewHolder holder = null;
			if (convertView == null || !(convertView.getTag() instanceof MoreViewHolder)) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.class_course_more, null);
				holder = new MoreViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (MoreViewHolder) convertView.getTag();
			}
			// Counts the courses hidden behind the button. Example: 7 courses gives "加载更多（4）".
			int more_num = allCourseLists.get(groupPosition).size() - MAX_COURSE_NUM;
			holder.btn_cours_more.setText("加载更多（" + more_num + "）");
			// The listener carries only the group index; tapping it expands that group.
			holder.btn_cours_more
					.setOnClickListener(new GetMoreListener(groupPosition));

		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	// 条目类型
	public void setResourceBack(TextView tv, int type) {
		// Types 2 and 3 share one background and types 4 and 5 another; any other type sets no
		// background here.
		if (type == 1) {// 图文
			tv.setBackgroundResource(R.drawable.class_bg_state02);
		} else if (type == 2 || type == 3) {
			tv.setBackgroundResource(R.drawable.class_bg_state01);
		} else if (type == 4 || type == 5) {
			tv.setBackgroundResource(R.drawable.class_bg_state03);
		}

	}

	// 已完成的课程置灰
	private void setCompleteCourseGray(int state, ChildViewHolder holder) {
		// State 2 marks a finished course: the title and learner count are disabled and the eye
		// icon swaps. The else branch restores both, which matters because rows are reused and
		// would otherwise stay grey.
		if (state == 2) {
			holder.tv_course_title.setEnabled(false);
			holder.iv_eye.setImageResource(R.drawable.class_icon_view_1);
			holder.tv_note_num.setEnabled(false);
		} else {
			holder.tv_course_title.setEnabled(true);
			holder.iv_eye.setImageResource(R.drawable.class_icon_view);
			holder.tv_note_num.setEnabled(true);
		}
	}

	/**
	 * Caches a course row's subviews. Each instance is set as its row's tag, so getChildView can
	 * tell course rows from "load more" rows.
	 */
	private class ChildViewHolder {
		TextView tv_course_title;
		TextView tv_course_type;
		TextView tv_course_bixiu;
		ImageView iv_eye;
		TextView tv_note_num;// 学习人数
		View view_diver;

		public ChildViewHolder(View convertView) {
			tv_course_title = (TextView) convertView
					.findViewById(R.id.course_title);
			tv_course_type = (TextView) convertView
					.findViewById(R.id.course_type);
			tv_course_bixiu = (TextView) convertView
					.findViewById(R.id.course_bixiu);
			iv_eye = (ImageView) convertView.findViewById(R.id.course_icon_eye);
			tv_note_num = (TextView) convertView
					.findViewById(R.id.course_note_num);

		}
	}

	/**
	 * Holds the "load more" button; a tag of this type marks the row as a "load more" row.
	 */
	private class MoreViewHolder {
		Button btn_cours_more;

		public MoreViewHolder(View convertview) {
			btn_cours_more = (Button) convertview
					.findViewById(R.id.course_more);
		}
	}

	/*
	 * 点击加载更多
	 */
	class GetMoreListener implements View.OnClickListener {
		int groupPos;

		public GetMoreListener(int groupPos) {
			this.groupPos = groupPos;
		}

		@Override
		public void onClick(View arg0) {
			// Nothing in this class sets the flag back to false. After the refresh,
			// getChildrenCount returns the full size and getChildView builds course rows past
			// position 2.
			groupExpandStateList.set(groupPos, true);
			notifyDataSetChanged();
		}

	}

	/*
	 * 点击列表进入相关课程
	 */
	class GoToCourseListener implements View.OnClickListener {
		/**
		 * The group index and course are captured when the row is bound, and isCourseEnable
		 * receives both together with the full course lists.
		 */
		int groupPos;
		CourseItem courseItem;

		public GoToCourseListener(int groupPos, CourseItem courseItem) {
			this.groupPos = groupPos;
			this.courseItem = courseItem;
		}

		@Override
		public void onClick(View v) {
			// For a locked course only the toast shows; no screen opens.
			if (!ClassUtil.isCourseEnable(courseItem.courseId, groupPos,// 当前课程是否解锁
					allCourseLists)) {
				ToastUtil.show(mContext, "您前面还有未完成的必修课，请先完成再继续");
			} else {
				switch (courseItem.resourceType) {// 资源类型
				case 1:// 图文笔记
					// Type 1 opens the note screen directly with no network call; the "flag" extra
					// names the caller.
					Intent noteIntent = new Intent(mContext, NoteActivity.class);
					noteIntent.putExtra("flag", "classmanager");
					noteIntent.putExtra("state", courseItem.state);
					noteIntent.putExtra("courseItemId", courseItem.id);
					noteIntent.putExtra("contentId", courseItem.resourceId);
					mContext.startActivity(noteIntent);
					break;
				case 2:
				case 3:
				case 4:
					// Example: resourceType 4 gives examType 3, which opens the survey screen in
					// getExamInfo.
					getExamInfo(courseItem.resourceType - 1, courseItem.id,
							courseItem.resourceId, courseItem.state);
					break;
				// Any other type, including 5, is treated as a vote.
				default:
					getVoteInfo(courseItem.id, courseItem.resourceId,
							courseItem.state);
					break;
				}
			}
		}
	}

	/**
	 * Fetches one exam or survey by type and id, with a cancelable progress dialog shown while the
	 * request runs. It opens the survey start screen for type 3 and the exam start screen
	 * otherwise, passing the state, the course item id and the parsed exam.
	 */
	private void getExamInfo(final int examType, final long courseItemId,
			final int examId,final int state) {
		final SchoProgress sp = SchoProgress.createDialog(mContext);
		sp.setCancelable(true);
		sp.setCanceledOnTouchOutside(true);
		sp.setMessage("获取数据中...");

		// Example: examType 2 and examId 15 append "2/15" to the prefixed path.
		String url = UrlUtil.preNewUrl("exam/getExamByTypeAndExamId/") + examType + "/" + examId;
		Log.d("dev", "urlurl==" + url);

		HttpUtilsSingleton.getInstance().get(url, new RequestCallbackEx<String>() {
					@Override
					public void onStart() {
						super.onStart();
						sp.show();
					}

					@Override
					public void onFinish() {
						sp.dismiss();
					}

					@Override
					public void onYes(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result;
							// An empty body does nothing: no toast and no screen.
							if (!TextUtils.isEmpty(result)) {
								result = StringUtil.decodeUtf8(result);
								ExamReturnInfo examReturnInfo = JsonUtil.parseObject(
										result, ExamReturnInfo.class);
								// When flag is false, the server's msg is shown as is; a true flag
								// with no result is also reported as a failure.
								if (examReturnInfo.flag) {
									if(examReturnInfo.result == null){
										ToastUtil.show(mContext, "获取信息失败");
									}else{
										if(examType == 3){
											Intent intent = new Intent(mContext,SurveyStartActivity.class);
											intent.putExtra("state", state);
											intent.putExtra("courseItemId",
													courseItemId);
											intent.putExtra("examModel", examReturnInfo.result);
											intent.putExtra("fromFlag", "classManager");
											mContext.startActivity(intent);
										}else{
											Intent intent = new Intent(mContext,ExamStartActivity.class);
											intent.putExtra("state", state);
											intent.putExtra("courseItemId",
													courseItemId);
											intent.putExtra("examModel", examReturnInfo.result);
											intent.putExtra("fromFlag", "classManager");
											mContext.startActivity(intent);
										}
									}
								} else {
									ToastUtil.show(mContext, examReturnInfo.msg);
								}
							}
						} catch (Exception e) {
							// Any decode or parse error lands here, including a body that is not
							// this JSON.
							ToastUtil.show(mContext, "获取数据失败");
						}
					}

					@Override
					public void onNo(HttpException error, String msg) {
						super.onNo(error, msg);
						ToastUtil.show(mContext, "失败原因   " + msg);
					}

				});
	}

	/**
	 * Fetches a vote by resource id for the current user. It opens the vote screen, or the vote
	 * result screen if the user has used up the allowed tries.
	 */
	private void getVoteInfo(final long courseItemId, final int resourceId,
			final int state) {
		final SchoProgress sp = SchoProgress.createDialog(mContext);
		sp.setCancelable(true);
		sp.setCanceledOnTouchOutside(true);
		sp.setMessage("获取数据中...");
		// Adding the current time to the query makes each request URL different.
		String url = "exam/" + resourceId + "/?userId="
				+ UserInfo.getUserId() + "&time=" + System.currentTimeMillis();
		HttpUtilsSingleton.getInstance().get(UrlUtil.preNewUrl(url), new RequestCallbackEx<String>() {

					@Override
					public void onStart() {
						super.onStart();
						sp.show();
					}

					@Override
					public void onFinish() {
						sp.dismiss();
					}

					@Override
					public void onYes(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						if (TextUtils.isEmpty(result)) {
							ToastUtil.show(mContext, "获取投票信息失败");
						} else {
							try {
								result = StringUtil.decodeUtf8(result);
								System.out.println("result = " + result);
								ExamModel examModel = JSONObject.parseObject(
										result, ExamModel.class);
								// A vote with no questions opens nothing and shows no message.
								if (examModel.getQuestions() != null && examModel.getQuestions().size() > 0) {
									// Example: maxRetry 1 and doneRetry 1 mean the user already
									// voted, so the result screen opens after the toast. doneRetry
									// 0 opens the vote screen, which also receives the state.
									if (examModel.getDoneRetry() >= examModel.getMaxRetry()) {
										ToastUtil.show(mContext,
												"您已经参加过本次投票了，不能再参加！");
										Intent intent = new Intent(mContext,VoteResultActivity.class);
										intent.putExtra("examModel", examModel);
										intent.putExtra("courseItemId", courseItemId);
										intent.putExtra("examId", resourceId);
										mContext.startActivity(intent);
									} else {
										Intent intent = new Intent(mContext,VoteActivity.class);
										intent.putExtra("state", state);
										intent.putExtra("examModel", examModel);
										intent.putExtra("courseItemId", courseItemId);
										intent.putExtra("examId", resourceId);
										mContext.startActivity(intent);
									}
								}
							} catch (Exception e) {
								// 回复不是投票（如错误页），或是 null
								ToastUtil.show(mContext, "获取投票信息失败");
							}
						}
					}

					@Override
					public void onNo(HttpException error, String msg) {
						super.onNo(error, msg);
						ToastUtil.show(mContext, "获取失败");
					}

				});
	}
}
