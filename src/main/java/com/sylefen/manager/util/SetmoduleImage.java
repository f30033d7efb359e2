package com.sylefen.manager.util;

import android.content.Context;
import android.widget.TextView;

import com.sylefen.manager.activity.R;

/**
 * 课程模块标签的背景：每个模块一种颜色，不认识的模块用默认颜色。
 */
public class SetmoduleImage {

	public static void setmodule(String moduleTag, Context context, TextView textView) {
		int bg;
		if ("企业文化".equals(moduleTag)) {
			bg = R.color.module_tag_culture;
		} else if ("业务流程".equals(moduleTag)) {
			bg = R.color.module_tag_business;
		} else if ("团队管理".equals(moduleTag)) {
			bg = R.color.module_tag_team;
		} else {
			bg = R.color.module_tag_default;
		}
		textView.setBackgroundResource(bg);
	}
}
