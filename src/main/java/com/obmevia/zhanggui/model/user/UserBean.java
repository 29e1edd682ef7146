/*
 * Serializable holder for one member's profile, with a getter and setter for each field.
 * UserAutoGroupDelPaser fills id, name, phone_no, avatar, uri, source and new_member, plus
 * arrival_times and latest_arrival_time when they are present. That parser leaves every other
 * field at its default of null, 0 or false.
 */
package com.obmevia.zhanggui.model.user;

import com.obmevia.zhanggui.model.common.BaseBean;

import java.io.Serializable;

public class UserBean extends BaseBean implements Serializable{

	/**
	 * Fixed serialization id, so serialized copies stay readable only while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	
	/**
	 * Kept as text because the parser converts the JSON value to a string, whether it is numeric
	 * or not.
	 */
	private String id;
	private String uri;
	private String gourps;
	private String name;
	private String avatar;
	private String phone_no;
	/**
	 * Numeric code copied unchanged from the response's source field.
	 */
	private int source;
	private int phone_no_flag;
	private String visit_frequency;
	private String call_frequency;
	private String latest_visit;
	private String latest_call;
	private String in_shop;
	/**
	 * Stored as the raw integer from new_member, not as a boolean.
	 */
	private int new_member;
	/**
	 * Static accessor for the serialization id, callable without an instance.
	 */
	public  static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}
	public String getGourps() {
		return gourps;
	}
	public void setGourps(String gourps) {
		this.gourps = gourps;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getPhone_no() {
		return phone_no;
	}
	public void setPhone_no(String phone_no) {
		this.phone_no = phone_no;
	}
	public int getSource() {
		return source;
	}
	public void setSource(int source) {
		this.source = source;
	}
	public int getPhone_no_flag() {
		return phone_no_flag;
	}
	public void setPhone_no_flag(int phone_no_flag) {
		this.phone_no_flag = phone_no_flag;
	}
	public String getVisit_frequency() {
		return visit_frequency;
	}
	public void setVisit_frequency(String visit_frequency) {
		this.visit_frequency = visit_frequency;
	}
	public String getCall_frequency() {
		return call_frequency;
	}
	public void setCall_frequency(String call_frequency) {
		this.call_frequency = call_frequency;
	}
	public String getLatest_visit() {
		return latest_visit;
	}
	public void setLatest_visit(String latest_visit) {
		this.latest_visit = latest_visit;
	}
	public String getLatest_call() {
		return latest_call;
	}
	public void setLatest_call(String latest_call) {
		this.latest_call = latest_call;
	}
	public String getIn_shop() {
		return in_shop;
	}
	public void setIn_shop(String in_shop) {
		this.in_shop = in_shop;
	}
	public int getNew_member() {
		return new_member;
	}
	public void setNew_member(int new_member) {
		this.new_member = new_member;
	}

	/**
	 * Starts false, and the parser never sets it, so it stays false until setInContracts is
	 * called.
	 */
	private boolean isInContracts=false;
	
	/**
	 * Kept as a String rather than a boolean; the parser never fills it.
	 */
	private String has_coupon;
	
	// 到店次数
	private int arrival_times;
	// 最新到店时间
	private long latest_arrival_time;
	
	public boolean isInContracts() {
		return isInContracts;
	}
	public void setInContracts(boolean isInContracts) {
		this.isInContracts = isInContracts;
	}
	public String getHas_coupon() {
		return has_coupon;
	}
	public void setHas_coupon(String has_coupon) {
		this.has_coupon = has_coupon;
	}
	public int getArrival_times() {
		return arrival_times;
	}
	public void setArrival_times(int arrival_times) {
		this.arrival_times = arrival_times;
	}
	/**
	 * Returns 0 when the parsed response had no latest_arrival_time.
	 */
	public long getLatest_arrival_time() {
		return latest_arrival_time;
	}
	public void setLatest_arrival_time(long latest_arrival_time) {
		this.latest_arrival_time = latest_arrival_time;
	}

	
}
