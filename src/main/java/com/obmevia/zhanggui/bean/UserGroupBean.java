/*
 * Holds both kinds of group row in one flat bean: the fields of the kind not in use keep their
 * defaults (0, null or false), so a reader has to know which kind a row is before trusting any
 * field.
 */
package com.obmevia.zhanggui.bean;

/**
 * A row of UserGroupActivity: a custom group (id, count, uri, memo) or a smart group
 * (number, measureWord, des, isSet).
 */
public class UserGroupBean {

	private int id;
	private String name;
	private int count;
	private String uri;
	private String memo;
	/**
	 * number and measureWord are the values ZmHttpRequest.addCouponSmartGroupLog takes and sends
	 * as p1 and p2.
	 */
	private int number;
	private String measureWord;
	private String des;
	private boolean isSet;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getMeasureWord() {
		return measureWord;
	}

	public void setMeasureWord(String measureWord) {
		this.measureWord = measureWord;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public boolean getIsSet() {
		return isSet;
	}

	public void setIsSet(boolean isSet) {
		this.isSet = isSet;
	}
}
