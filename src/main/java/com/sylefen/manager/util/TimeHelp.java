/*
 * Formats in the device's default time zone; null or non-numeric input yields an empty string.
 */
package com.sylefen.manager.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeHelp {
	/** 毫秒数（字符串）转为 yyyy-MM-dd HH:mm */
	public static String LongTOFormat(String millis) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(millis)));
		} catch (Exception e) {
			return "";
		}
	}
}
