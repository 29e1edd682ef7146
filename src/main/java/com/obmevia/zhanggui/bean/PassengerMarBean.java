/*
 * Holds one month's counts as three ints behind plain accessors; because month is a yyyyMM int,
 * comparing or sorting by it follows calendar order.
 */
package com.obmevia.zhanggui.bean;

/**
 * Monthly passenger-marketing figures; month is yyyyMM.
 */
public class PassengerMarBean {

	private int month;
	private int pv;
	private int shared;

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getPv() {
		return pv;
	}

	public void setPv(int pv) {
		this.pv = pv;
	}

	public int getShared() {
		return shared;
	}

	public void setShared(int shared) {
		this.shared = shared;
	}
}
