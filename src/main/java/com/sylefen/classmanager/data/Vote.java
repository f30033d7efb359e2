/*
 * Holds one vote option, with a choice label and name plus two integers, speed and max, all
 * private and reached only through the getter and setter pairs.
 */
package com.sylefen.classmanager.data;

import java.io.Serializable;

public class Vote implements Serializable{
	private int max;
	private int speed;//速度
	private String choose;
	private String chooseName;
	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public String getChooseName() {
		return chooseName;
	}

	public void setChooseName(String choose_name) {
		this.chooseName = choose_name;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public String getChoose() {
		return choose;
	}

	public void setChoose(String choose) {
		this.choose = choose;
	}
}
