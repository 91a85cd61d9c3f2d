/*
 * Holds an age as an int and a list of AgeStatus entries, each reached through a plain getter and
 * setter.
 */
package com.raldero.app.bean;

import com.base.bean.BaseModel;

import java.util.ArrayList;

public class AgeStatusBean extends BaseModel{
	private int age;
	/**
	 * The setter keeps the list reference it is given and does not copy it.
	 */
	private ArrayList<AgeStatus> months;
	
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public ArrayList<AgeStatus> getMonths() {
		return months;
	}
	public void setMonths(ArrayList<AgeStatus> months) {
		this.months = months;
	}
}
