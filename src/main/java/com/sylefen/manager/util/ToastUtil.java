/*
 * Shows msg as a short toast with the given Context.
 */
package com.sylefen.manager.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	public static void show(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}
}
