/*
 * One course in a class, holding its name and teacher; Serializable because ClassInfo carries a
 * list of these inside an Intent.
 */
package com.sylefen.classmanager.data;

import java.io.Serializable;

/**
 * 班级中的一门课程（名称和讲师）。
 */
public class CourseInfo implements Serializable {
	public String name;
	public String teacherName;

	public String getName() {
		return name;
	}

	public String getTeacherName() {
		return teacherName;
	}
}
