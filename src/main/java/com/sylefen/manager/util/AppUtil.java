/*
 * Treats the user as logged in when SchoSet holds a non-empty userId, with an empty string as the
 * default.
 */
package com.sylefen.manager.util;

import android.content.Context;
import android.text.TextUtils;

public class AppUtil {

	/** 是否已保存登录用户（SchoSet 中有 userId） */
	public static boolean checkUserHadLogin(Context context) {
		return !TextUtils.isEmpty(SchoSet.get(context, "userId", ""));
	}
}
