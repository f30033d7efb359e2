/*
 * Hosts a QAListFragment built from the "keyword" extra, shows that keyword in the title, and uses
 * BaseActivity's enter and exit animations.
 */
package com.sylefen.manager.qa;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.sylefen.manager.activity.BaseActivity;
import com.sylefen.manager.activity.R;

/**
 * 问答搜索结果：与 "keyword" 匹配的问题，显示和打开方式同问答列表。
 */
public class QASearchResultActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseActivity.activityInAnim(this);
		setContentView(R.layout.qa_search_result);
		((TextView) findViewById(R.id.tv_title)).setText("搜索：" + getIntent().getStringExtra("keyword"));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Added only on a fresh start; after recreation the fragment manager restores the existing
		// fragment, so it is not added twice.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.fl_result,
					QAListFragment.newInstance("keyword", getIntent().getStringExtra("keyword"))).commit();
	}

	@Override
	public void finish() {
		// The exit animation follows super.finish, so it applies on every close that goes through
		// finish, including the default back button.
		super.finish();
		BaseActivity.activityOutAnim(this);
	}
}
