/*
 * A menu built from qa_menu_dialog. Tapping the ask entry starts SubmitQAActivity from the
 * dialog's context and then dismisses the dialog.
 */
package com.sylefen.manager.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sylefen.manager.activity.R;
import com.sylefen.manager.activity.SubmitQAActivity;

/**
 * 问答菜单：提问。
 */
public class QAMenuDialog extends Dialog {

	public QAMenuDialog(Context context) {
		super(context, R.style.ConfirmDialog);
		setContentView(R.layout.qa_menu_dialog);
		// Touching outside cancels the menu, so it needs no close button.
		setCanceledOnTouchOutside(true);
		TextView tvAsk = (TextView) findViewById(R.id.tv_ask);
		tvAsk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getContext().startActivity(new Intent(getContext(), SubmitQAActivity.class));
				dismiss();
			}
		});
	}
}
