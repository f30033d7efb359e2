/*
 * One attendance record from the sign-in history reply: its sign-in name, class start and sign
 * times as long values, and the state string.
 */
package com.sylefen.classmanager.data;

/**
 * 一条签到记录；state "1" 已签到，"2" 未签到。
 */
public class AttenHistory {
	public String signDefineName;// 签到名称
	public long startTime;// 上课时间
	public long signTime;// 签到时间
	public String state;

	public String getSignDefineName() {
		return signDefineName;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getSignTime() {
		return signTime;
	}

	public String getState() {
		return state;
	}
}
