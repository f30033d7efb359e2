/*
 * Shows one training class. It reads the class id, title and serialized class object from the
 * launching intent, fetches the class detail from the server, and fills an expandable list of
 * course stages plus badges counting new notices and questions. The adapter is built once over two
 * lists owned by this activity, and each reload clears and refills those same lists in place
 * before notifying it. Buttons open the description, check-in scanner, notices and Q&A screens;
 * returning from a screen started for a result with RESULT_OK triggers a fresh fetch.
 */
package com.sylefen.classmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylefen.classmanager.ClassUtil;
import com.sylefen.classmanager.adapter.CourseExpandableAdapter;
import com.sylefen.classmanager.data.ClassInfo;
import com.sylefen.classmanager.data.ClassItem;
import com.sylefen.classmanager.data.ClassItemReturnInfo;
import com.sylefen.classmanager.data.CourseGroup;
import com.sylefen.classmanager.data.CourseItem;
import com.sylefen.classmanager.data.CouseGroupInfo;
import com.sylefen.global.UserInfo;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.util.JsonUtil;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.manager.util.VolleyUtil;
import com.sylefen.manager.view.SchoProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 班级内容
 */
public class ClassContentActivity extends BaseActivity {
	private ExpandableListView mExpandableListView;

	// 班级的id
	private String mClassId;
	// 班级的name
	private String mClassTitle;

	/**
	 * Group headers for the list, kept index-aligned with allCourseInfoList so that group i's
	 * children are at allCourseInfoList.get(i).
	 */
	private List<CouseGroupInfo> couseGroupInfos = new ArrayList<CouseGroupInfo>();

	//所有二级列表数据的集合
	private List<List<CourseItem>> allCourseInfoList = new ArrayList<List<CourseItem>>();

	private CourseExpandableAdapter courseExpandableAdapter;

	// 班级对象
	private ClassInfo mClassInfo;

	private SchoProgress sp;

	private TextView tv_notice_num;
	private TextView tv_qa_num;

	/**
	 * Last class detail received; it stays null until the first successful fetch, so the notice
	 * and Q&A clicks pass totalNum only once it exists.
	 */
	private ClassItem mClassItem;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_content);
		// initData must run first so initView can show mClassTitle, and initView must come before
		// getClassDetail because it creates the progress dialog sp that the request uses.
		initData();
		initView();
		getClassDetail();
		initEvent();
	}

	private void initData() {
		mClassId = getIntent().getStringExtra("classId");
		mClassTitle = getIntent().getStringExtra("classTitle");
		mClassInfo = (ClassInfo) getIntent().getSerializableExtra("classInfo");
	}

	private void initView() {
		((TextView) findViewById(R.id.class_title)).setText(mClassTitle);
		tv_notice_num = (TextView) findViewById(R.id.notice_num);
		tv_qa_num = (TextView) findViewById(R.id.qa_num);
		mExpandableListView = (ExpandableListView) findViewById(R.id.course_exlistview);
		courseExpandableAdapter = new CourseExpandableAdapter(this,couseGroupInfos,allCourseInfoList);
		mExpandableListView.setAdapter(courseExpandableAdapter);
		sp = SchoProgress.createDialog(this);
		sp.setCancelable(true);
		sp.setCanceledOnTouchOutside(true);
	}

	private void initEvent() {
		((Button) findViewById(R.id.class_back))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		((Button) findViewById(R.id.class_desc))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ClassContentActivity.this,ClassInfoActivity.class);
				intent.putExtra("classInfo", mClassInfo);
				intent.putExtra("from", ClassInfoActivity.FROM_CLASS);
				startActivity(intent);
			}
		});
		// 签到
		((LinearLayout) findViewById(R.id.ll_class_qiandao))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ClassContentActivity.this,CaptureActivity.class);
				intent.putExtra("classId", mClassId);
				// Request code 1; a RESULT_OK return reloads the class detail through
				// onActivityResult.
				startActivityForResult(intent, 1);
			}
		});
		// 通知公告
		((FrameLayout) findViewById(R.id.ll_class_notice))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ClassContentActivity.this, AnnouncementActivity.class);
				intent.putExtra("classId", mClassId);
				if (mClassItem != null) {
					intent.putExtra("totalNum", mClassItem.noticeCount);
				}
				// Notices and questions both use request code 2; onActivityResult ignores the code
				// and reloads on any RESULT_OK.
				startActivityForResult(intent, 2);
			}
		});
		// 问答
		((FrameLayout) findViewById(R.id.ll_class_quesion))
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ClassContentActivity.this, QuestionActivity.class);
				intent.putExtra("classId", mClassId);
				if (mClassItem != null) {
					intent.putExtra("totalNum", mClassItem.answerCount);
				}				
				startActivityForResult(intent, 2);
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initViewData(ClassItemReturnInfo classItemReturnInfo) {
		if (classItemReturnInfo.result  != null) {
			mClassItem = classItemReturnInfo.result;
			if (mClassItem != null) {
				// The badge shows only the count above the last count ClassUtil returns for this
				// user and class; for example, noticeCount 7 with a recorded 4 shows 3, while an
				// equal or lower count hides the badge.
				if (mClassItem.noticeCount > 0) {
					int lastNum = ClassUtil.getNoticeNum(UserInfo.getUserId(), mClassId);
					if (mClassItem.noticeCount > lastNum) {
						int newNum = mClassItem.noticeCount - lastNum;
						tv_notice_num.setText(String.valueOf(newNum));
						tv_notice_num.setVisibility(View.VISIBLE);
					} else {
						tv_notice_num.setVisibility(View.INVISIBLE);
					}
				} else {
					tv_notice_num.setVisibility(View.INVISIBLE);
				}
				if (mClassItem.answerCount > 0) {
					int lastNum = ClassUtil.getQuestionNum(UserInfo.getUserId(), mClassId);
					if (mClassItem.answerCount > lastNum) {
						int newNum = mClassItem.answerCount - lastNum;
						tv_qa_num.setText(String.valueOf(newNum));
						tv_qa_num.setVisibility(View.VISIBLE);
					} else {
						tv_qa_num.setVisibility(View.INVISIBLE);
					}
				} else {
					tv_qa_num.setVisibility(View.INVISIBLE);
				}
				if(mClassItem.stages != null){
					// Clearing both lists first keeps a reload from appending duplicate groups to
					// the ones the adapter already shows.
					couseGroupInfos.clear();
					allCourseInfoList.clear();
					for(CourseGroup courseGroup : mClassItem.stages){
						CouseGroupInfo couseGroupInfo = new CouseGroupInfo();
						couseGroupInfo.setCourseGroupTitle(courseGroup.courseStageName);
						if(courseGroup.courseItems != null){
							couseGroupInfo.setCourseNum(courseGroup.courseItems.size());
							List<CourseItem> courseItems = new ArrayList<CourseItem>();
							// The courses are copied into a new list, so the adapter's child list
							// is separate from the parsed object's list.
							courseItems.addAll(courseGroup.courseItems);
							allCourseInfoList.add(courseItems);
						} else {
							// 没有课程的组也占一个空列表，后面各组的课程才对得上
							allCourseInfoList.add(new ArrayList<CourseItem>());
						}
						couseGroupInfos.add(couseGroupInfo);
					}
					// The new group count is handed to the adapter before it is told the data
					// changed, and then the first group is opened.
					courseExpandableAdapter.initGroupExpandState(couseGroupInfos.size());
					courseExpandableAdapter.notifyDataSetChanged();
					mExpandableListView.expandGroup(0, true);
				}
			}
		}
	}


	/**
	 * 获取班级详细信息
	 */
	private void getClassDetail() {
		sp.setMessage("获取数据中...");
		String userId = UserInfo.getUserId();
		String url = UrlUtil.preNewUrl("classes/queryTrainingClassInfo") + "?classId=" + mClassId
				+ "&userId=" + userId;
		Log.d("devtag", "urlurl==" + url);
		sp.show();
		VolleyUtil.requestJSONObject(this, url, null, 0, new VolleyUtil.IData() {
			@Override
			public void success(JSONObject object) {
				sp.dismiss();
				// A null body only dismisses the dialog and leaves the previous data on screen.
				if(null != object){
					try {
						// The response text goes through StringUtil.decodeUtf8 before JsonUtil
						// maps it onto ClassItemReturnInfo; any exception here, including a parse
						// failure, shows the same failure toast as a network error.
						String result = StringUtil.decodeUtf8(object.toString());
						ClassItemReturnInfo classItemReturnInfo = 
								JsonUtil.parseObject(result, ClassItemReturnInfo.class);
						if(classItemReturnInfo.flag){
							initViewData(classItemReturnInfo);
						}else{
							ToastUtil.show(ClassContentActivity.this, classItemReturnInfo.msg);
						}
					} catch (Exception e) {
						ToastUtil.show(ClassContentActivity.this, "获取失败");
					}
				}
			}
			@Override
			public void fail(String err) {
				sp.dismiss();
				ToastUtil.show(ClassContentActivity.this, "获取失败");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as a cancelled scan, keeps the current data without a new
		// request.
		if (resultCode == RESULT_OK) {
			getClassDetail();
		}
	}
}
