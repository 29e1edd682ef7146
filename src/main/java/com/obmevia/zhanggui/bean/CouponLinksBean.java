/*
 * Serializable holder for five strings that CouponBean keeps as its links: save, freeze, unfreeze,
 * delete and configure contact. Each has a plain getter and setter, and all are null until set.
 */
package com.obmevia.zhanggui.bean;

import java.io.Serializable;

/** 优惠券连接类 **/
public class CouponLinksBean implements Serializable{
	private static final long serialVersionUID = 1L;
	//优惠券连接
	private String save;
	private String freeze;
	private String unfreeze;
	private String delete;
	private String configureContact;
	public String getSave() {
		return save;
	}
	public void setSave(String save) {
		this.save = save;
	}
	public String getFreeze() {
		return freeze;
	}
	public void setFreeze(String freeze) {
		this.freeze = freeze;
	}
	public String getUnfreeze() {
		return unfreeze;
	}
	public void setUnfreeze(String unfreeze) {
		this.unfreeze = unfreeze;
	}
	public String getDelete() {
		return delete;
	}
	public void setDelete(String delete) {
		this.delete = delete;
	}
	public String getConfigureContact() {
		return configureContact;
	}
	public void setConfigureContact(String configureContact) {
		this.configureContact = configureContact;
	}
}
