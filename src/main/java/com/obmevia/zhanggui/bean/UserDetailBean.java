/*
 * Holds one member's profile and visit record as plain fields. Each setter stores its argument
 * unchanged and each getter returns it with no checks, so nulls and any numbers pass through.
 * Being Serializable, an instance can be written out and restored whole.
 */
package com.obmevia.zhanggui.bean;

import java.io.Serializable;

public class UserDetailBean implements Serializable {
	/**
	 * Kept at 1. Changing it makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private int arrival_times;// 到访次数
	private String avatar;// 会员头像
	/**
	 * Times are kept as raw longs, and no unit or time zone conversion happens here.
	 */
	private long joined_at;// 入会时间
	private long latest_arrival_time;// 最近到访时间
	/**
	 * Member id, which stays 0 until set, as do the other numeric fields.
	 */
	private int mid;
	private String name;
	private String wx_nickname;
	private String pno;
	private String title;
	private String gender;//性别
	private String email;
	private String dob;
	
	public int getMid() {
		return mid;
	}
	public void setMid(int mid) {
		this.mid = mid;
	}
	
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPno() {
		return pno;
	}
	public void setPho(String pho) {
		this.pno = pho;
	}
	public String getWx_nickname() {
		return wx_nickname;
	}
	public void setWx_nickname(String wx_nickname) {
		this.wx_nickname = wx_nickname;
	}
	public long getJoined_at() {
		return joined_at;
	}
	public void setJoined_at(long joined_at) {
		this.joined_at = joined_at;
	}
	/**
	 * Static accessor for the serialVersionUID constant that reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public int getArrival_times() {
		return arrival_times;
	}
	public void setArrival_time(int arrival_times) {
		this.arrival_times = arrival_times;
	}
	public long getLatest_arrival_time() {
		return latest_arrival_time;
	}
	public void setLatest_arrival_time(long latest_arrival_time) {
		this.latest_arrival_time = latest_arrival_time;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getDob() {
		return dob;
	}
	public void setDob(String dob) {
		this.dob = dob;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
}
