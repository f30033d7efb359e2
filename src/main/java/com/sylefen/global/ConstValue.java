package com.sylefen.global;

/**
 * 全局常量
 */
public class ConstValue {
	/** 应用内广播 action 的前缀 */
	public static final String PACKAGE_NAME = "com.sylefen.manager.activity";
	/** 频道ID */
	public static final String CHANNEL_ID = "1";
}
