/*
 * Creates the single DownloadManager lazily on first request, synchronized so concurrent callers
 * get the same one, and builds it on the application context.
 */
package com.sylefen.manager.download;

import android.content.Context;

/**
 * 持有整个应用唯一的下载管理器（普通类，不是 Android 的 Service）。
 */
public class DownloadService {
	private static DownloadManager downloadManager;

	public static synchronized DownloadManager getDownloadManager(Context context) {
		if (downloadManager == null) {
			downloadManager = new DownloadManager(context.getApplicationContext());
		}
		return downloadManager;
	}
}
