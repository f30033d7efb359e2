/*
 * Base class for the app's pages, adding two static helpers that set slide and fade transitions;
 * overridePendingTransition only takes effect when called right after startActivity or finish.
 */
package com.sylefen.manager.activity;

import android.app.Activity;

/**
 * 各页面的基类
 */
public class BaseActivity extends Activity {

	/** 进入页面的动画 */
	public static void activityInAnim(Activity activity) {
		activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
	}

	/** 退出页面的动画 */
	public static void activityOutAnim(Activity activity) {
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
	}
}
