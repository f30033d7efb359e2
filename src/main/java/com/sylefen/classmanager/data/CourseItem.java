/*
 * Describes one course inside a CourseGroup through public fields: its ids, name, resource type
 * and name, sequence, user count and state.
 */
package com.sylefen.classmanager.data;

import java.io.Serializable;

public class CourseItem implements Serializable{

	public long id;// courseItemId
	public long courseId;

	public String courseName;
	public String isCompulsory;
	public int resourceType;
	public String resourceTypeName;
	public int sequence;
	public int userCount;
	public int state;
	
	public String resourceName;//资源名称
	public int resourceId;//资源Id
}
