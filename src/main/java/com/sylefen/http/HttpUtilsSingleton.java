/*
 * Holds one lazily created HttpUtils shared by every request and sends GET or POST calls through
 * it with a RequestCallbackEx. getInstance is synchronized so concurrent first calls still create
 * a single instance.
 */
package com.sylefen.http;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.sylefen.manager.util.UrlUtil;

/**
 * 全应用共用一个 HttpUtils；不是完整地址的 url 走 UrlUtil.preUrl
 */
public class HttpUtilsSingleton {
	private static HttpUtilsSingleton instance;
	private final HttpUtils httpUtils = new HttpUtils();

	public static synchronized HttpUtilsSingleton getInstance() {
		if (instance == null) {
			instance = new HttpUtilsSingleton();
		}
		return instance;
	}

	private static String fullUrl(String url) {
		// Any URL beginning with "http", which includes "https", is sent unchanged; a relative
		// path such as "SaveMind.action" is first expanded by UrlUtil.preUrl.
		return url.startsWith("http") ? url : UrlUtil.preUrl(url);
	}

	public void get(String url, RequestCallbackEx<String> callback) {
		httpUtils.send("GET", fullUrl(url), null, callback);
	}

	public void post(String url, RequestParams params, RequestCallbackEx<String> callback) {
		httpUtils.send("POST", fullUrl(url), params, callback);
	}
}
