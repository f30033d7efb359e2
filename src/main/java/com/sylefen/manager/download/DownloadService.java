package com.sylefen.manager.download;

import android.content.Context;

/**
 * 持有整个应用唯一的下载管理器（普通类，不是 Android 的 Service）。
 */
public class DownloadService {
	private static Context appContext;
	private static DownloadManager downloadManager;

	public static synchronized DownloadManager getDownloadManager(Context context) {
		Context app = context.getApplicationContext();
		// 应用进程重建后换成新的管理器
		if (downloadManager == null || appContext != app) {
			appContext = app;
			downloadManager = new DownloadManager(app);
		}
		return downloadManager;
	}
}
