/*
 * Reads the logged-in user's ids from SchoSet through the application context, under the "userId"
 * and "companyId" keys GuideActivity writes after login, with an empty-string default.
 */
package com.sylefen.global;

import com.sylefen.manager.util.ContextUtil;
import com.sylefen.manager.util.SchoSet;

/**
 * 当前登录用户，由登录页保存在 SchoSet 中
 */
public class UserInfo {

	public static String getUserId() {
		return SchoSet.get(ContextUtil.getInstance(), "userId", "");
	}

	public static String getCompanyId() {
		return SchoSet.get(ContextUtil.getInstance(), "companyId", "");
	}
}
