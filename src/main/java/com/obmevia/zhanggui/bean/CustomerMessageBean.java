/*
 * Serializable record for one message. It holds int sid and mid, a long time, and string fields
 * for id, text, pno, wx_oid, nickname, avatar and a MAC value. Every accessor reads or writes its
 * field directly, with no validation. The ints and time start at 0 and the strings at null.
 */
package com.obmevia.zhanggui.bean;

import java.io.Serializable;

public class CustomerMessageBean implements Serializable{
    private static final long serialVersionUID = 1L;
    private int sid;
    private int mid;
    /**
     * Stored as set; no unit or conversion is applied here.
     */
    private long time;
    private String id;
    private String msg;
    private String pno;
    private String wx_oid;
    private String nickname;
    private String avatar;
    
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	/**
	 * Declared between the accessors but works like the other fields: plain String, null until
	 * setMac is called.
	 */
	private String mac;
	public int getSid() {
		return sid;
	}
	public void setSid(int sid) {
		this.sid = sid;
	}
	public int getMid() {
		return mid;
	}
	public void setMid(int mid) {
		this.mid = mid;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getPno() {
		return pno;
	}
	public void setPno(String pno) {
		this.pno = pno;
	}
	public String getWx_oid() {
		return wx_oid;
	}
	public void setWx_oid(String wx_oid) {
		this.wx_oid = wx_oid;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	
	
}
