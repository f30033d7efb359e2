/*
 * Hosts the question-and-answer screen: a ViewPager whose tabs come from a JSON list in the
 * qa_tabs asset, a search box that opens QASearchResultActivity, a menu dialog and a badge for new
 * activity. The last tab viewed is stored through SchoSet under the key "QAtab" and restored at
 * start. A broadcast receiver registered in onCreate and unregistered in onDestroy reloads tabs
 * marked for new-question refresh and updates the badge.
 */
package com.sylefen.manager.qa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.sylefen.cfg.QATabConfig;
import com.sylefen.global.ConstValue;
import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;
import com.sylefen.manager.qa.adapter.QAPagerAdapter;
import com.sylefen.manager.util.CheckNewMsg;
import com.sylefen.manager.util.SchoSet;
import com.sylefen.manager.util.ToastUtil;
import com.sylefen.manager.view.QAMenuDialog;
import com.sylefen.module.task.util.CommonUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: QAMainActivity
 * @Description: 问答主界面
 */
public class QAMainActivity extends FragmentActivity {
	// --------------- 页面专用控件定义 -----------------//
	private Button btnBack = null;
	private TextView tvTitle = null;
	private Button btnMenu = null;
	private ImageView ivNewAction = null;
	private EditText etSearch = null;
	private ImageButton btnClear = null;
	private Button btnSearch = null;
	private TabPageIndicator tabIndicator = null;
	private ViewPager vpMain = null;
	
	// ---------------------- 变量定义 ------------------------//
	private List<QATabConfig> tabConfigList = null;
	private BroadcastReceiver receiver = null; // 页面销毁时注销
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseActivity.activityInAnim(this);
		setContentView(R.layout.qa_main);
		
		initView(); // 初始页面
		initTabs(); // 初始页面Tab信息
		initBroadcastReceiver(); // 初始化广播接收者
	}
	
	/** 初始化页面 */
	private void initView() {
		btnBack = (Button)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if(getIntent().getBooleanExtra("haveBack", false)) // 为true时必现返回按钮，默认为false
			btnBack.setVisibility(View.VISIBLE);
		else
			btnBack.setVisibility(View.GONE);
		tvTitle = (TextView)findViewById(R.id.tv_title);
		tvTitle.setText("你问我答");
		btnMenu = (Button)findViewById(R.id.btn_menu);
		btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QAMenuDialog dlg = new QAMenuDialog(QAMainActivity.this);
				dlg.show();
			}
		});
		ivNewAction = (ImageView)findViewById(R.id.iv_new_action);
		checkNewActions();
		etSearch = (EditText)findViewById(R.id.et_search);
		// btnClear is assigned further down, but this watcher only fires on later text changes, by
		// which time the field is set.
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button's background switches between ssk3_normal for an empty box and
				// ssk3 once there is text.
				if(etSearch.getText().toString().length() == 0)
				{
					btnClear.setBackgroundResource(R.drawable.ssk3_normal);
				}
				else
				{
					btnClear.setBackgroundResource(R.drawable.ssk3);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		btnClear = (ImageButton)findViewById(R.id.btn_clear);
		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etSearch.setText("");
			}
		});
		btnSearch = (Button)findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only input counts as empty, and the keyword is sent trimmed.
				if(etSearch.getText().toString().trim().length() == 0)
					ToastUtil.show(QAMainActivity.this,
							"请输入关键字");
				else
				{
					Intent intent = new Intent(QAMainActivity.this, QASearchResultActivity.class);
					intent.putExtra("keyword", etSearch.getText().toString().trim());
					startActivity(intent);
				}
				
			}
		});
		tabIndicator = (TabPageIndicator)findViewById(R.id.tab_indicator);
		vpMain = (ViewPager)findViewById(R.id.vp_main);
	}
	
	/** 初始化Tab */
	private void initTabs() {
		try
		{
			// Any failure reading or parsing the asset leaves an empty list, so the pager starts
			// with no pages instead of crashing.
			String cfg = CommonUtils.getFromAssets(this.getApplicationContext(), "qa_tabs");
			tabConfigList = JSONArray.parseArray(cfg, QATabConfig.class);
		}
		catch(Exception e)
		{
			tabConfigList = new ArrayList<QATabConfig>();
		}
		// Every tab page is kept alive, so switching tabs does not rebuild them.
		vpMain.setOffscreenPageLimit(tabConfigList.size());
		vpMain.setAdapter(new QAPagerAdapter(getSupportFragmentManager(), tabConfigList));
		tabIndicator.setViewPager(vpMain);
		tabIndicator.setViewPager(vpMain);
		// 打开上次查看的页签（"QAtab"，没有时为热门）
		for(int i = 0;i < tabConfigList.size();i++)
			if(tabConfigList.get(i).type.equals(SchoSet.get(getApplicationContext(), "QAtab", "Hot")))
				tabIndicator.setCurrentItem(i);
		// The restore loop above compares each config's type with the saved value, "Hot" when
		// nothing is saved, and picks the last match. Saving maps positions to fixed names (0 Hot,
		// 1 Latest, 2 Rubbish, 3 Prefecture) whatever the config says, and higher positions leave
		// the setting unchanged. The listener is set after the restore, so restoring does not
		// rewrite the setting.
		tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			
			@Override
			public void onPageSelected(int position)
			{
				if(position == 0)
					SchoSet.set(getApplicationContext(), "QAtab", "Hot");
				else if(position == 1)
					SchoSet.set(getApplicationContext(), "QAtab", "Latest");
				else if(position == 2)
					SchoSet.set(getApplicationContext(), "QAtab", "Rubbish");
				else if(position == 3)
					SchoSet.set(getApplicationContext(), "QAtab", "Prefecture");
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});
	}
	
	/** 最新活动 */
	private void checkNewActions() {
		// newQACount is a static counter in CheckNewMsg; the badge shows for any count above zero
		// and is checked again on each QANewtActions broadcast.
		if(CheckNewMsg.newQACount > 0)
			ivNewAction.setVisibility(View.VISIBLE);
		else
			ivNewAction.setVisibility(View.GONE);
	}
	
	/** 初始化广播接收者 */
	private void initBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConstValue.PACKAGE_NAME + ".refreshQA");
		intentFilter.addAction(ConstValue.PACKAGE_NAME + ".QANewtActions");
		// The receiver is kept in a field so onDestroy can unregister the same instance.
		this.registerReceiver(receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals(ConstValue.PACKAGE_NAME + ".refreshQA")) // 最新问答
				{
					try
					{
						// Each tab whose config asks for new-question refresh is reloaded and
						// scrolled to; if several match, the last one ends up current. Any
						// exception ends the loop silently.
						for(int i = 0;i < tabConfigList.size();i++)
							if(tabConfigList.get(i).isNewQARefresh())
							{
								((QAPagerAdapter)vpMain.getAdapter()).refreshList(i);
								vpMain.setCurrentItem(i, true);
							}
					}
					catch(Exception e){}
				}
				else if(intent.getAction().equals(ConstValue.PACKAGE_NAME + ".QANewtActions")) // 最新活动
				{
					checkNewActions();
				}
			}
		}, intentFilter);
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in initBroadcastReceiver, so the receiver does not outlive
		// the activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		super.finish();
		BaseActivity.activityOutAnim(this);
	}
}
