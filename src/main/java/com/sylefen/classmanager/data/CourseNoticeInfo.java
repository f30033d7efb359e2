/*
 * One class notice with title, content and publish time in milliseconds, exposed through plain
 * getters over public fields.
 */
package com.sylefen.classmanager.data;

/**
 * 班级通知公告。
 */
public class CourseNoticeInfo {
	public String title;
	public String content;
	public long publishTime;// 发布时间（毫秒）

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public long getPublishTime() {
		return publishTime;
	}
}
