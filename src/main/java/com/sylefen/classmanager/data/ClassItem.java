/*
 * Serializable class summary carried as ClassItemReturnInfo.result, holding counts, a sign-in flag
 * and CourseGroup stages.
 */
package com.sylefen.classmanager.data;

import java.io.Serializable;
import java.util.List;

public class ClassItem implements Serializable{

	public boolean signed;// 签到是否结束
	public int noticeCount;//通知总数
	public int answerCount;// 答疑总数
	public List<CourseGroup> stages;//有顺序的课程组
	
}
