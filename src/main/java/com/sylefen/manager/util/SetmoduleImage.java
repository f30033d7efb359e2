/*
 * The tag and context arguments are not read; only the given TextView's background resource is
 * set.
 */
package com.sylefen.manager.util;

import android.content.Context;
import android.widget.TextView;

import com.sylefen.manager.activity.R;

/**
 * 课程模块标签的背景：所有模块都用默认颜色。
 */
public class SetmoduleImage {

	public static void setmodule(String moduleTag, Context context, TextView textView) {
		textView.setBackgroundResource(R.color.module_tag_default);
	}
}
