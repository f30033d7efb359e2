/*
 * Stores the running Application in a static field during onCreate, so getInstance returns null
 * until the platform has created the application.
 */
package com.sylefen.manager.util;

import android.app.Application;

/**
 * 应用的 Application，供没有 Context 的地方取得全局 Context
 */
public class ContextUtil extends Application {
	private static ContextUtil instance;

	public static ContextUtil getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
