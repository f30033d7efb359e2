/*
 * Response wrapper with code, flag and msg whose result is a single ExamModel.
 */
package com.sylefen.classmanager.data;

import com.sylefen.manager.exam.entity.ExamModel;

import java.io.Serializable;

public class ExamReturnInfo implements Serializable{
	public int code;
	public boolean flag;
	public String msg;
	public ExamModel result;
}
