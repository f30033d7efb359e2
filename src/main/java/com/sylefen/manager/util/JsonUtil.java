/*
 * Thin helpers over fastjson and SimpleDateFormat, plus a coarse "how long ago" label.
 */
package com.sylefen.manager.util;

import com.alibaba.fastjson.JSON;

import java.text.SimpleDateFormat;
import java.util.Date;

public class JsonUtil {

	public static <T> T parseObject(String json, Class<T> clazz) {
		return JSON.parseObject(json, clazz);
	}

	public static String timestamp2String(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/** 两个时间相差多久，取最大的整单位，如 "3小时" */
	public static String diffBetweenTwoTime2(long now, long then) {
		// Integer division keeps the largest whole unit: 7,300,000 ms gives 7300 s, which is at
		// least 3600, so the result is "2小时"; a negative gap (then after now) prints "0秒".
		long s = (now - then) / 1000;
		if (s >= 24 * 3600) {
			return s / (24 * 3600) + "天";
		} else if (s >= 3600) {
			return s / 3600 + "小时";
		} else if (s >= 60) {
			return s / 60 + "分钟";
		}
		return Math.max(s, 0) + "秒";
	}
}
