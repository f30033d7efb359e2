/*
 * Reads and writes values in one private preferences file named scho_set, which is opened afresh
 * on every call.
 */
package com.sylefen.manager.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置的存取
 */
public class SchoSet {
	private static final String NAME = "scho_set";

	private static SharedPreferences sp(Context ctx) {
		return ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void set(Context ctx, String key, String value) {
		// commit writes synchronously on the calling thread.
		sp(ctx).edit().putString(key, value).commit();
	}

	public static void set(Context ctx, String key, int value) {
		sp(ctx).edit().putInt(key, value).commit();
	}

	/**
	 * The getters do no conversion: reading a key as int when it was stored as a String throws
	 * ClassCastException, and the reverse does too.
	 */
	public static int get(Context ctx, String key, int defValue) {
		return sp(ctx).getInt(key, defValue);
	}

	public static String get(Context ctx, String key, String defValue) {
		return sp(ctx).getString(key, defValue);
	}
}
