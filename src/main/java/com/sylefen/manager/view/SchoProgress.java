/*
 * A spinner with one text line, built in code. Instances come only from createDialog, and
 * setMessage replaces the loading text that the constructor sets.
 */
package com.sylefen.manager.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中的进度框
 */
public class SchoProgress extends Dialog {
	private TextView tvMsg;

	private SchoProgress(Context context) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(30, 30, 30, 30);
		layout.addView(new ProgressBar(context));
		tvMsg = new TextView(context);
		tvMsg.setText("加载中...");
		layout.addView(tvMsg);
		setContentView(layout);
	}

	public static SchoProgress createDialog(Context context) {
		return new SchoProgress(context);
	}

	public void setMessage(String msg) {
		tvMsg.setText(msg);
	}
}
