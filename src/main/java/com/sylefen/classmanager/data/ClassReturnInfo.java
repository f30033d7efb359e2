/*
 * Response wrapper whose result is a list of ClassInfo; both class fragments read flag, msg and
 * result.
 */
package com.sylefen.classmanager.data;

import java.io.Serializable;
import java.util.List;

public class ClassReturnInfo implements Serializable{
	public int code;
	public boolean flag;
	public String msg;
	public List<ClassInfo> result;
}
