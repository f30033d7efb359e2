/*
 * Holds the three values the download manager reads for one offline course: the id that names the
 * saved file, and the video and large-image addresses it chooses between.
 */
package com.sylefen.manager.download;

/**
 * 离线下载的课程：课程 id 和要下载的媒体地址。
 */
public class Course {
	private String courseId;
	private String videoUrl;
	private String maxImageUrl;

	public Course(String courseId, String videoUrl, String maxImageUrl) {
		this.courseId = courseId;
		this.videoUrl = videoUrl;
		this.maxImageUrl = maxImageUrl;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getMaxImageUrl() {
		return maxImageUrl;
	}
}
