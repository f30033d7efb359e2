/*
 * Carries one download's course, display name, target file path and state. The download thread
 * writes path and state while the list screen reads them, so those two fields are volatile and
 * their setters are package-private.
 */
package com.sylefen.manager.download;

/**
 * 一条离线下载：课程、显示的名字、保存的文件和下载状态。状态由下载线程改写。
 */
public class DownloadInfo {

	public enum State {
		WAITING, STARTED, LOADING, SUCCESS, FAILURE, CANCELLED
	}

	private final Course course;
	private final String name;
	private volatile String filePath;
	private volatile State state = State.WAITING;

	public DownloadInfo(Course course, String name) {
		this.course = course;
		this.name = name;
	}

	public Course getCourse() {
		return course;
	}

	public String getName() {
		return name;
	}

	public String getFilePath() {
		return filePath;
	}

	void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public State getState() {
		return state;
	}

	void setState(State state) {
		this.state = state;
	}
}
