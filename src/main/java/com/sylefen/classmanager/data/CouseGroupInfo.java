/*
 * Holds a course group's title and course count in private fields, read and written only through
 * the getter and setter pairs.
 */
package com.sylefen.classmanager.data;

import java.io.Serializable;

public class CouseGroupInfo implements Serializable{
	private String courseGroupTitle;//课程组名称
	private int courseNum;//课程组中课程个数
	public void setCourseGroupTitle(String courseGroupTitle){
		this.courseGroupTitle=courseGroupTitle;
	}
	public String getCourseGroupTitle(){
		return courseGroupTitle;
	}
	public void setCourseNum(int courseNum){
		this.courseNum=courseNum;
	}
	public int getCourseNum(){
		return courseNum;
	}
}
