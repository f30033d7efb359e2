/*
 * Hosts two paged class lists, the user's joined classes and classes open to join, with a
 * two-button segmented control kept in step with the ViewPager. On creation it asks the server how
 * many classes the user has joined. When that request finishes, it opens the joined page if the
 * count is above zero and the joinable page otherwise. Enter and exit animations come from
 * BaseActivity helpers.
 */
package com.sylefen.classmanager.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.classmanager.fragments.AllClassFragment;
import com.sylefen.classmanager.fragments.MyClassFragment;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.study.StudyFragmentAdapter;
import com.sylefen.manager.util.StringUtil;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.util.UrlUtil;
import com.sylefen.manager.view.SchoProgress;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 班级管理
 */
public class ClassManagerActivity extends FragmentActivity {

	private SegmentedGroup segmentedGroup;
	private ViewPager mViewPager;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Page index picked from the joined-class count; it stays 0 unless the server reply or a
	 * network failure sets it, and onFinish applies it.
	 */
	private int pagerCurrent;

	private SchoProgress sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_manager);
		BaseActivity.activityInAnim(this);
		initData();
		initView();
		initEvent();
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.class_mViewPager);
		segmentedGroup = (SegmentedGroup) findViewById(R.id.class_segmented);
		segmentedGroup.setTintColor(getResources().getColor(R.color.study_home_segmented_font_fg),
				getResources().getColor(R.color.study_home_segmented_font_selected_fg));
		try {
			// Both fragments are created reflectively in page order, with joined classes at index
			// 0 and joinable classes at index 1; an exception here is only printed.
			Class<Fragment> clz1 = (Class<Fragment>) Class.forName(MyClassFragment.class.getName());
			fragments.add(clz1.newInstance());
			Class<Fragment> clz = (Class<Fragment>) Class.forName(AllClassFragment.class.getName());
			fragments.add(clz.newInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Button ids are set to the loop index, so a checked id equals the page index used by both
		// listeners.
		for (int i = 0; i < 2; i++) {
			if (i == 0) {
				addButton(segmentedGroup, "我的班级", i);
			} else {
				addButton(segmentedGroup, "可参加班级", i);
			}
		}
		StudyFragmentAdapter adapter = new StudyFragmentAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(adapter);
		// An offscreen limit of 2 keeps both pages alive while switching between them.
		mViewPager.setOffscreenPageLimit(2);

		sp = SchoProgress.createDialog(this);
	}

	private void initData() {
		getMyClassNum();
	}

	private void initEvent() {
		((ImageView) findViewById(R.id.class_manager_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// The two listeners mirror each other: a checked button moves the pager, and a selected
		// page checks the button with the same index.
		segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				mViewPager.setCurrentItem(i);
			}
		});

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				segmentedGroup.check(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void addButton(SegmentedGroup root, String value, int index) {
		RadioButton button = (RadioButton)getLayoutInflater().inflate(R.layout.radio_button_item, null);
		button.setId(index);
		button.setText(value);
		root.addView(button);
		root.updateBackground();
	}

	/**
	 * 获取我的班级的个数
	 */
	private void getMyClassNum() {
		String url=UrlUtil.preNewUrl("classes/countOfJoinedTrainingClasses")+"?userId="+UserInfo.getUserId();
		Log.d("devtag", "urlurl=="+url);
		HttpUtilsSingleton.getInstance().get(url,new RequestCallbackEx<String>(){ 
			@Override
			public void onStart() {
				sp.show();
			}
			@Override
			public void onYes(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result;
					// An empty body or a parse exception leaves pagerCurrent unchanged, which is 0
					// on first load.
					if(!TextUtils.isEmpty(result)){
						result = StringUtil.decodeUtf8(result);
						JSONObject jsonObject = new JSONObject(result);
						boolean isOk = jsonObject.getBoolean("flag");
						if(isOk){
							int num = jsonObject.getInt("result");
							// For example, a result of 3 opens page 0, while 0 opens page 1.
							if(num > 0){
								pagerCurrent = 0;
							}else{
								pagerCurrent = 1;
							}
						}else{
							ToastUtil.show(ClassManagerActivity.this,jsonObject.getString("msg"));
							// A refused request shows the server message and falls back to the
							// joinable page.
							pagerCurrent = 1;
						}
					}
				} catch (Exception e) {e.printStackTrace();}
			}
			@Override
			public void onNo(HttpException error, String msg) {
				super.onNo(error, msg);
				pagerCurrent = 1;
			}
			@Override
			public void onFinish() {
				// Page selection happens here, after success and failure alike, so the chosen page
				// is applied only once the request has ended.
				sp.dismiss();
				segmentedGroup.check(pagerCurrent);
				mViewPager.setCurrentItem(pagerCurrent);
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// The exit animation is applied right after super.finish, so it covers every close that
		// goes through finish, including the back button.
		BaseActivity.activityOutAnim(this);
	}
}
