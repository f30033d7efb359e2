/*
 * Builds a two-button dialog from the scho_dialog layout. OK has no listener until setOkListener
 * is called and does not dismiss on its own, while cancel just dismisses. The second constructor
 * reuses the first with fixed button texts and shows the check box only for TYPE_CHECK.
 */
package com.sylefen.manager.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sylefen.manager.activity.R;

/**
 * 提示对话框：标题、内容、确定和取消，取消只关闭对话框。type 为 TYPE_CHECK 时内容下面多一个勾选框。
 */
public class SchoDialog extends Dialog {
	public static final int TYPE_CHECK = 2;

	private Button btnOk;
	private CheckBox cbCheck;

	public SchoDialog(Context context, String title, String message, String okText, String cancelText) {
		super(context);
		// Must come before setContentView, because the platform rejects window features once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scho_dialog);
		((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
		((TextView) findViewById(R.id.tv_dialog_message)).setText(message);
		btnOk = (Button) findViewById(R.id.btn_dialog_ok);
		btnOk.setText(okText);
		Button btnCancel = (Button) findViewById(R.id.btn_dialog_cancel);
		btnCancel.setText(cancelText);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		cbCheck = (CheckBox) findViewById(R.id.cb_dialog_check);
	}

	public SchoDialog(Context context, int type, String title, String message, String checkText) {
		this(context, title, message, "确定", "取消");
		if (type == TYPE_CHECK) {
			cbCheck.setText(checkText);
			// For other types, the check box keeps the visibility given in the layout.
			cbCheck.setVisibility(View.VISIBLE);
		}
	}

	public void setOkListener(View.OnClickListener listener) {
		btnOk.setOnClickListener(listener);
	}

	public void setCheckBoxListener(CompoundButton.OnCheckedChangeListener listener) {
		cbCheck.setOnCheckedChangeListener(listener);
	}
}
