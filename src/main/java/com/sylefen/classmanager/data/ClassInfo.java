/*
 * Class details filled by fastjson from the class list reply and passed between pages inside an
 * Intent. Serializable is what lets the whole object travel as an extra, and the nested courses
 * list can travel with it only because CourseInfo is Serializable too.
 */
package com.sylefen.classmanager.data;

import java.io.Serializable;
import java.util.List;

/**
 * 班级信息，由 fastjson 从班级列表的返回中填充，并通过 Intent 传递。
 */
public class ClassInfo implements Serializable {
	public String id;// 班级id
	public String className;// 班级名称
	public String description;// 班级描述
	public String usergroup;// 参加人群
	public String address;// 上课地址
	public long startTime;
	public long endTime;
	public int joinedUserCount;// 已报名人数
	public int userCounts;// 总人数
	public int state;// 1-已参加，2-未参加
	public List<CourseInfo> courses;

	public String getId() {
		return id;
	}

	public String getClassName() {
		return className;
	}

	public String getDescription() {
		return description;
	}

	public String getUsergroup() {
		return usergroup;
	}

	public String getAddress() {
		return address;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public int getJoinedUserCount() {
		return joinedUserCount;
	}

	public int getUserCounts() {
		return userCounts;
	}

	public int getState() {
		return state;
	}

	public List<CourseInfo> getCourses() {
		return courses;
	}
}
