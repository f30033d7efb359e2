/*
 * Reply wrapper for the sign-in history request: flag reports success, msg is the text shown when
 * it is false, and result lists AttenHistory records.
 */
package com.sylefen.classmanager.data;

import java.util.ArrayList;

/**
 * 签到历史的返回：flag 为 false 时显示 msg。
 */
public class SignedInfo {
	public boolean flag;
	public String msg;
	public ArrayList<AttenHistory> result;

	public boolean isFlag() {
		return flag;
	}

	public String getMsg() {
		return msg;
	}

	public ArrayList<AttenHistory> getResult() {
		return result;
	}
}
