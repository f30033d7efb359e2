package com.sylefen.manager.util;

/**
 * 服务器地址。地址是一项设置，默认指向本机（stubs/server），测试与运行时用 setServer 指向自己的服务器。
 */
public class UrlUtil {
	private static String server = System.getProperty("sylefen.server", "http://localhost:8088/");

	public static void setServer(String base) {
		server = base;
	}

	/** 旧接口（X.action） */
	public static String preUrl(String path) {
		return server + path;
	}

	/** 新接口 */
	public static String preNewUrl(String path) {
		return server + "api/" + path;
	}
}
