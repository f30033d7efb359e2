/*
 * Displays a training class's details from a ClassInfo passed in the intent and lets the user sign
 * up for it. initData derives two display strings from the course list, a deduplicated teacher
 * list and a numbered course list. initView then writes these into the layout along with the other
 * class fields. The "from" extra decides whether the sign-up area is shown, and a successful
 * sign-up request hides it.
 */
package com.sylefen.classmanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.classmanager.data.ClassInfo;
import com.sylefen.classmanager.data.CourseInfo;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.util.JsonUtil;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.manager.view.SchoProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级详情
 */
public class ClassInfoActivity extends BaseActivity {
	private ImageButton ib_stu_list;

	// 从指定界面进入
	private byte fromWhere;
	
	/**
	 * These are the values of the "from" extra. Only FROM_CLASS hides the sign-up area, and it is
	 * also the default when the extra is missing.
	 */
	public final static byte FROM_TAB = 1;
	public final static byte FROM_CLASS = 2;  
	
	// 报名按钮
	private Button btn_attend;
	
	private RelativeLayout rl_attend;
	
	//班级对象
	private ClassInfo mClassInfo;
	
	/**
	 * Teacher names joined with 、 in first-seen order; stays null when the class has no course
	 * list.
	 */
	private String teachers;
	
	/**
	 * Numbered course names, one per line; stays null when there is no course list.
	 */
	private String courseTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_desc);

		initData();

		initView();
	}

	private void initData() {
		mClassInfo = (ClassInfo) getIntent().getSerializableExtra("classInfo");
		fromWhere = getIntent().getByteExtra("from", ClassInfoActivity.FROM_CLASS);
		// Without a course list, both derived strings stay null, so the teacher and course list
		// views are given null text.
		if(mClassInfo.getCourses() == null){
			return;
		}
		List<String> teachersList = new ArrayList<String>();
		List<CourseInfo> list = mClassInfo.getCourses();
		StringBuffer sb = new StringBuffer();
        for(int j = 0,length = list.size(); j < length; j++){
        	// The contains check keeps only the first occurrence of each teacher name, so courses
        	// taught by A, B, A give the list [A, B].
        	if(!teachersList.contains(list.get(j).getTeacherName())){
        		teachersList.add(list.get(j).getTeacherName());
        	}
        }
        for(int k = 0; k < teachersList.size(); k++){
            // The separator goes after every name but the last, so [A, B] becomes "A、B".
            if(k < teachersList.size()-1){
            	sb.append(teachersList.get(k)+"、");
            }else{
            	sb.append(teachersList.get(k));
            }   
        }
        teachers = sb.toString();
		StringBuffer sb1 = new StringBuffer();
		for(int i = 0,length = list.size(); i < length; i++){
			// Numbering starts at 1, so courses X and Y become "1.X\n2.Y\n", with a trailing
			// newline.
			sb1.append((i + 1) + ".")
			   .append(list.get(i).getName())
			   .append("\n");
		}
		courseTitle = sb1.toString();
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText(mClassInfo.getClassName());
		((TextView) findViewById(R.id.desc)).setText(mClassInfo.getDescription());
		((TextView) findViewById(R.id.course_list)).setText(courseTitle);
		((TextView) findViewById(R.id.group)).setText(mClassInfo.getUsergroup());
		((TextView) findViewById(R.id.teachre)).setText(teachers);
		((TextView) findViewById(R.id.count)).setText(new StringBuilder()
		             .append(mClassInfo.getJoinedUserCount()).append("/").append(mClassInfo.getUserCounts()));
		((TextView) findViewById(R.id.time)).setText(new StringBuilder()
		             .append(JsonUtil.timestamp2String(mClassInfo.getStartTime(), "MM月dd日 HH:mm"))
		             .append("~").append(JsonUtil.timestamp2String(mClassInfo.getEndTime(), "MM月dd日HH:mm")));
		((TextView) findViewById(R.id.addr)).setText(mClassInfo.getAddress());

		((TextView) findViewById(R.id.class_desc_return)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		ib_stu_list = (ImageButton) findViewById(R.id.ib_to_student_list);
		// Class state 2 hides the student list entry by hiding its parent container; every other
		// state shows it.
		if (mClassInfo.getState() == 2) {
			((View) ib_stu_list.getParent()).setVisibility(View.INVISIBLE);
		} else {
			((View) ib_stu_list.getParent()).setVisibility(View.VISIBLE);
		}
		// 学员列表
		ib_stu_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ClassInfoActivity.this,StudentsListActivity.class);
				intent.putExtra("ClassId", mClassInfo.getId());
				startActivity(intent);
			}
		});
		rl_attend = (RelativeLayout) findViewById(R.id.rl_attend);
		if (fromWhere == ClassInfoActivity.FROM_CLASS) {
			//从班级列表进入   不显示报名按钮
			rl_attend.setVisibility(View.GONE);
		}
		// 报名
		btn_attend = (Button) findViewById(R.id.btn_to_attend);
		btn_attend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 调用报名接口
				attendClass();
			}
		});
	}
	/**
	 * 报名
	 */
	private void attendClass() {
		String url = UrlUtil.preNewUrl("classes/joinTrainingClasses")
				+ "?userId=" + UserInfo.getUserId()
				+ "&classId=" + mClassInfo.getId();
		System.out.println("attend url==" + url);
		final SchoProgress sp = SchoProgress.createDialog(this);
		// The callback's onStart shows the dialog and onFinish dismisses it, so the dialog is
		// visible only while the request runs.
		HttpUtilsSingleton.getInstance().get(url, new RequestCallbackEx<String>() {
			@Override
			public void onFinish() {
				sp.dismiss();
			}
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// An empty body counts as failure. Otherwise the decoded text is parsed, its flag
				// field decides success, and its msg is shown on refusal.
				if (result.isEmpty()) {
					ToastUtil.show(ClassInfoActivity.this, "报名失败");
				} else {
					JSONObject resultObject = JSONObject.parseObject(StringUtil.decodeUtf8(result));
					boolean isOk = resultObject.getBoolean("flag");
					if (isOk) {
						//报名成功  隐藏报名按钮
						ToastUtil.show(ClassInfoActivity.this, "报名成功");
						// The sign-up area is hidden after success, so the button cannot be
						// pressed again on this screen.
						rl_attend.setVisibility(View.GONE);
					} else {
						ToastUtil.show(ClassInfoActivity.this, resultObject.getString("msg"));
					}
				}
			}
			@Override
			public void onNo(HttpException error, String msg) {
				super.onNo(error, msg);
				ToastUtil.show(ClassInfoActivity.this, "报名失败");
			}
			@Override
			public void onStart() {
				sp.setMessage("报名中...");
				sp.show();
			}
		});
	}
}
