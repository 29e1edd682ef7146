/*
 * Serializable payment message entry, filled by ReceivablesModelImpl from each element of the
 * "payments" array, with getter and setter pairs over private fields.
 */
package com.obmevia.zhanggui.model.receivables;

import java.io.Serializable;

/**
 * 类描述：消息收款实体
 */
public class MessagePayBean implements Serializable{

	/**
	 * Fixed at 1, so serialized instances keep the same class version across builds instead of
	 * relying on a computed id.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * 用户ID
	 */
	private int mid;

	/**
	 * Read with getLong from the entry's "time" key.
	 */
	private long time;
	/**
	 * 用户详情URL
	 */
	private String memberDetailURL;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 头像
	 */
	private String avatar;
	/**
	 * 类型
	 */
	private String type;
	/**
	 * 数据描述文
	 */
	private String desc;
	/**
	 * 订单Id
	 */
	private String orderId;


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
	public String getMemberDetailURL() {
		return memberDetailURL;
	}
	public void setMemberDetailURL(String memberDetailURL) {
		this.memberDetailURL = memberDetailURL;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getOrderId() {
		return orderId;
	}
	/**
	 * Called only when the entry has an "orderId" key, so the field stays null otherwise.
	 */
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	
}
