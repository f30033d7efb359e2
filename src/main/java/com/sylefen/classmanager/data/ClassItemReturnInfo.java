/*
 * Response wrapper with code, flag and msg around a single ClassItem result.
 */
package com.sylefen.classmanager.data;

import java.io.Serializable;

public class ClassItemReturnInfo implements Serializable{
	public int code;
	public boolean flag;
	public String msg;
	public ClassItem result;
}
