/*
 * Asks the server how many new answers the user's questions have and keeps the last number in the
 * static newQACount. A broadcast goes out only when the reply differs from the stored number. The
 * request is asynchronous, so the field changes in the callback, not by the time check returns.
 */
package com.sylefen.manager.util;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.ResponseInfo;
import com.sylefen.global.ConstValue;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.http.RequestCallbackEx;

/**
 * 查询问答的新动态数（别人对我的问题的新回答），数目变化时发出 QANewtActions 广播。
 */
public class CheckNewMsg {
	public static int newQACount = 0;

	public static void check(final Context ctx) {
		String url = UrlUtil.preNewUrl("qa/newCount") + "?userId=" + UserInfo.getUserId();
		HttpUtilsSingleton.getInstance().get(url, new RequestCallbackEx<String>() {
			@Override
			public void onYes(ResponseInfo<String> info) {
				JSONObject json = JSONObject.parseObject(info.result);
				if (!json.getBooleanValue("flag"))
					return;
				int count = json.getIntValue("result");
				// Example: stored 0 and the server says 3, so the field becomes 3 and one
				// broadcast is sent; a second reply of 3 sends nothing.
				if (count != newQACount) {
					newQACount = count;
					ctx.sendBroadcast(new Intent(ConstValue.PACKAGE_NAME + ".QANewtActions"));
				}
			}
		});
	}
}
