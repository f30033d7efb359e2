/*
 * Keeps the app's list of offline downloads and runs each download on a new thread of its own.
 * addNewDownload appends an entry and broadcasts ADDED; its thread then runs download and
 * broadcasts FINISHED. removeDownload marks the entry cancelled, takes it out of the list and
 * deletes its file. The list is a CopyOnWriteArrayList, so screens can iterate it while download
 * threads and removals change it. Cancelling only works through the entry's state, which download
 * checks on each pass of its copy loop.
 */
package com.sylefen.manager.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sylefen.global.ConstValue;
import com.sylefen.manager.util.UrlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 离线课程的下载管理：把课程的视频（没有视频时用大图）下载到应用的外部文件目录，两者都没有的课程没有文件。
 * 每个下载在自己的线程里进行，加入和结束时各发一次广播。
 */
public class DownloadManager {
	public static final String ACTION_DOWNLOAD_ADDED = ConstValue.PACKAGE_NAME + ".downloadAdded";
	public static final String ACTION_DOWNLOAD_FINISHED = ConstValue.PACKAGE_NAME + ".downloadFinished";
	public static final String ACTION_DOWNLOAD_COURSE_DELETED = ConstValue.PACKAGE_NAME + ".downloadCourseDeleted";
	public static final String ACTION_DOWNLOADED_COURSE_DELETED_ALL = ConstValue.PACKAGE_NAME
			+ ".downloadedCourseDeletedAll";
	public static final String ACTION_DOWNLOADING_COURSE_DELETED_ALL = ConstValue.PACKAGE_NAME
			+ ".downloadingCourseDeletedAll";
	/** 离线课程的数量上限 */
	public static final int MAX_DOWNLOAD_COURSE_NUM = 10;

	private final Context mContext;
	/**
	 * Returned by reference from getDownloadInfoList, so callers see additions and removals as
	 * they happen.
	 */
	private final List<DownloadInfo> mDownloadInfoList = new CopyOnWriteArrayList<DownloadInfo>();

	DownloadManager(Context appContext) {
		mContext = appContext;
	}

	public List<DownloadInfo> getDownloadInfoList() {
		return mDownloadInfoList;
	}

	/** 再加 adding 个课程是否会超过上限 */
	public boolean checkDownloadFull(int adding) {
		// With 8 entries, adding 2 gives 10 and returns false; adding 3 gives 11 and returns true.
		return mDownloadInfoList.size() + adding > MAX_DOWNLOAD_COURSE_NUM;
	}

	public DownloadInfo getDownloadInfoByCourse(Course course) {
		for (DownloadInfo info : mDownloadInfoList) {
			// Matches by course id only; TextUtils.equals treats two null ids as equal, and the
			// first match wins if there are duplicates.
			if (TextUtils.equals(info.getCourse().getCourseId(), course.getCourseId())) {
				return info;
			}
		}
		return null;
	}

	/**
	 * autoResume：已有部分文件时从断点继续；autoRename：同名文件已存在时另起一个名字，否则覆盖。
	 */
	public void addNewDownload(String name, final boolean autoResume, final boolean autoRename, Course course) {
		final DownloadInfo info = new DownloadInfo(course, name);
		// The entry is listed in WAITING state before its thread starts.
		mDownloadInfoList.add(info);
		mContext.sendBroadcast(new Intent(ACTION_DOWNLOAD_ADDED));
		new Thread() {
			public void run() {
				download(info, autoResume, autoRename);
				// Sent after download returns, whether it ended in SUCCESS, FAILURE or
				// cancellation.
				mContext.sendBroadcast(new Intent(ACTION_DOWNLOAD_FINISHED));
			}
		}.start();
	}

	/** 删除一条下载和它的文件，正在下载的先停下 */
	public void removeDownload(DownloadInfo info) {
		// Setting CANCELLED first lets a running copy loop stop after its next read.
		info.setState(DownloadInfo.State.CANCELLED);
		mDownloadInfoList.remove(info);
		if (info.getFilePath() != null) {
			new File(info.getFilePath()).delete();
		}
		mContext.sendBroadcast(new Intent(ACTION_DOWNLOAD_COURSE_DELETED));
	}

	private void download(DownloadInfo info, boolean autoResume, boolean autoRename) {
		Course course = info.getCourse();
		// A null or empty video url falls back to the large image.
		String url = TextUtils.isEmpty(course.getVideoUrl()) ? course.getMaxImageUrl() : course.getVideoUrl();
		// 没有视频也没有大图（PDF、PPT、Word、网页、纯文字课程）时没有要下的文件，直接算下完
		if (TextUtils.isEmpty(url)) {
			info.setState(DownloadInfo.State.SUCCESS);
			return;
		}
		// Null when external storage is unavailable; the entry then fails without a file path.
		File dir = mContext.getExternalFilesDir(null);
		if (dir == null) {
			info.setState(DownloadInfo.State.FAILURE);
			return;
		}
		if (!url.startsWith("http")) {
			url = UrlUtil.preUrl(url);
		}
		// The extension comes from the last path segment: ".../a/lesson.mp4" gives ".mp4" and a
		// file named <courseId>.mp4, while a segment with no dot gives no extension.
		String fileName = url.substring(url.lastIndexOf('/') + 1);
		int dot = fileName.lastIndexOf('.');
		String ext = dot < 0 ? "" : fileName.substring(dot);
		File file = new File(dir, course.getCourseId() + ext);
		// With autoRename, taken names are skipped in turn: if 42.mp4 and 42(1).mp4 exist, the
		// file becomes 42(2).mp4. Without it, the first name is reused for overwrite or resume.
		for (int i = 1; autoRename && file.exists(); i++) {
			file = new File(dir, course.getCourseId() + "(" + i + ")" + ext);
		}
		info.setFilePath(file.getPath());
		info.setState(DownloadInfo.State.STARTED);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// A renamed file does not exist yet, so have is 0 and no Range header is sent;
			// resuming only applies when the first name is reused.
			long have = autoResume && file.exists() ? file.length() : 0;
			if (have > 0) {
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			}
			int code = conn.getResponseCode();
			// Integer division keeps the status class: 206 gives 2 and passes, while 404 or 416
			// gives 4 and fails.
			if (code / 100 != 2) {
				conn.disconnect();
				info.setState(DownloadInfo.State.FAILURE);
				return;
			}
			info.setState(DownloadInfo.State.LOADING);
			// On 200 the file is opened for overwrite, which also covers a server that ignores the
			// Range header and sends the whole file again.
			InputStream in = conn.getInputStream();
			// 服务器按断点返回（206）时接在已有内容后面
			OutputStream out = new FileOutputStream(file, code == HttpURLConnection.HTTP_PARTIAL);
			byte[] buf = new byte[8192];
			int n;
			// Checking state on each pass ends the copy soon after removeDownload sets CANCELLED.
			while ((n = in.read(buf)) != -1 && info.getState() != DownloadInfo.State.CANCELLED) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			conn.disconnect();
			// A cancelled download deletes its partial file here and keeps the CANCELLED state.
			if (info.getState() == DownloadInfo.State.CANCELLED) {
				file.delete();
			} else {
				info.setState(DownloadInfo.State.SUCCESS);
			}
		} catch (Exception e) {
			info.setState(DownloadInfo.State.FAILURE);
		}
	}
}
