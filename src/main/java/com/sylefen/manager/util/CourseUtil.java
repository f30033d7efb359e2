/*
 * Reports study records and opens a course's resource from a data map. courseThumbImageClick picks
 * exactly one viewer, and fullUrl turns relative paths into server addresses through
 * UrlUtil.preUrl.
 */
package com.sylefen.manager.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.sylefen.global.UserInfo;
import com.sylefen.http.HttpUtilsSingleton;
import com.sylefen.manager.imageview.ShowImgActivity;

import org.json.JSONArray;

import java.util.Map;

/**
 * 课程的公共操作：上报学习记录，点击缩略图时打开课程的资源。
 */
public class CourseUtil {

	/** 上报一条学习记录，结果不处理 */
	public static void submitHistory(String time, String moduleId, String contentId) {
		// The arguments map onto the server's history fields: moduleId goes to tableId and
		// contentId goes to fatherid.
		RequestParams params = new RequestParams();
		params.addBodyParameter("history.userid", UserInfo.getUserId());
		params.addBodyParameter("history.time", time);
		params.addBodyParameter("history.tableId", moduleId);
		params.addBodyParameter("history.fatherid", contentId);
		HttpUtilsSingleton.getInstance().post("SaveHistory.action", params, null);
	}

	/**
	 * 网页课程（htmlUrl）和 WORD 课程（wordUrl）用浏览器打开，视频用播放器打开，
	 * PDF/PPT 课程显示第一页的图片，其他显示大图。
	 */
	public static void courseThumbImageClick(Activity activity, Map<String, String> dataMap) {
		String resType = dataMap.get("resType");
		String htmlUrl = dataMap.get("htmlUrl");
		String wordUrl = dataMap.get("wordUrl");
		String videoUrl = dataMap.get("videoUrl");
		// The order decides the viewer. A non-empty htmlUrl wins whatever resType is, and resType
		// "5" never falls through to video or image, so with an empty wordUrl nothing opens.
		if (!TextUtils.isEmpty(htmlUrl)) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl(htmlUrl))));
		} else if ("5".equals(resType)) {
			if (!TextUtils.isEmpty(wordUrl)) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl(wordUrl))));
			}
		} else if (!TextUtils.isEmpty(videoUrl)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(fullUrl(videoUrl)), "video/*");
			activity.startActivity(intent);
		} else {
			String imageUrl = dataMap.get("largeImageUrl");
			// For types "3" and "4", the first element of the imgUrlArr JSON array replaces
			// largeImageUrl; a missing, malformed or empty array leaves null, and no image screen
			// starts.
			if ("3".equals(resType) || "4".equals(resType)) {
				try {
					imageUrl = new JSONArray(dataMap.get("imgUrlArr")).getString(0);
				} catch (Exception e) {
					imageUrl = null;
				}
			}
			if (!TextUtils.isEmpty(imageUrl)) {
				Intent intent = new Intent(activity, ShowImgActivity.class);
				intent.putExtra("larg_img_url", fullUrl(imageUrl));
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * A path starting with "http" (https too) is used as is; "img/a.png" becomes the server base
	 * plus "img/a.png".
	 */
	private static String fullUrl(String url) {
		return url.startsWith("http") ? url : UrlUtil.preUrl(url);
	}
}
