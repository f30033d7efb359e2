/*
 * A named list of CourseItem entries; ClassItem keeps these in its stages list.
 */
package com.sylefen.classmanager.data;

import java.io.Serializable;
import java.util.List;

public class CourseGroup implements Serializable{

	public String courseStageName;// 课程组名称
	public List<CourseItem> courseItems;// 课程组内的课程列表
}
