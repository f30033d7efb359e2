/*
 * Builds addresses from the sylefen.server system property, which is read on every call, so
 * setting the property redirects later requests. The base should end with a slash:
 * preNewUrl("qa/newCount") gives base plus "api/qa/newCount".
 */
package com.sylefen.manager.util;

/**
 * 服务器地址。地址是一项设置：系统属性 sylefen.server，默认指向本机（stubs/server）。
 */
public class UrlUtil {
	private static String server() {
		return System.getProperty("sylefen.server", "http://localhost:8088/");
	}

	/** 旧接口（X.action） */
	public static String preUrl(String path) {
		return server() + path;
	}

	/** 新接口 */
	public static String preNewUrl(String path) {
		return server() + "api/" + path;
	}
}
