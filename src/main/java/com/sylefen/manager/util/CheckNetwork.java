/*
 * Reports whether an active network exists and is connected, either statically for any context or
 * through the context given to the constructor.
 */
package com.sylefen.manager.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 检查网络是否可用
 */
public class CheckNetwork {
	private Context mContext;

	public CheckNetwork(Context ctx) {
		this.mContext = ctx;
	}

	public boolean CheckNetworkAvailable() {
		return IsNetworkAvailable(mContext);
	}

	public static boolean IsNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
