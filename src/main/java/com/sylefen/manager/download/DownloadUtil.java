/*
 * Builds a download Course from the id, video url and large-image url entries of a course detail
 * map.
 */
package com.sylefen.manager.download;

import java.util.Map;

public class DownloadUtil {

	/** 由课程详情页的数据生成下载用的课程 */
	public static Course getCourseFromMap(Map<String, String> map) {
		return new Course(map.get("module_content_ID"), map.get("videourl"), map.get("maximageurl"));
	}
}
