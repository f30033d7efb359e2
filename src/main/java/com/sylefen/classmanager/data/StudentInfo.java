/*
 * One student in a class with user id, name and avatar URL; StudentInfoAdapter shows the name and
 * the avatar.
 */
package com.sylefen.classmanager.data;

/**
 * 班级学员（学员列表的一行：姓名、头像）。
 */
public class StudentInfo {
	public String userid;
	public String name;
	public String headurl;// 头像地址

	public String getUserid() {
		return userid;
	}

	public String getName() {
		return name;
	}

	public String getHeadurl() {
		return headurl;
	}
}
