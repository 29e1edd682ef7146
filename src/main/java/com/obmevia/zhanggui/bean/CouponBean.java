/*
 * Serializable coupon model with scalar settings, two lists of MakeCouponBean, a nested list of
 * further CouponBean objects, and contact and link sub-beans. Every list and sub-bean is created
 * at construction, so its getter returns a non-null object until a setter is passed null.
 * setRules, setCouponList, setContact and setLinks store the caller's reference. setGoods instead
 * copies elements into the list this bean already holds.
 */
package com.obmevia.zhanggui.bean;

import java.io.Serializable;
import java.util.ArrayList;

/** 优惠券Bean **/
public class CouponBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * This list object lives as long as the bean, because setGoods refills it rather than
	 * replacing it; a reference from getGoods stays current after later setGoods calls.
	 */
	private ArrayList<MakeCouponBean> goods = new ArrayList<MakeCouponBean>();
	
	private ArrayList<MakeCouponBean> rules = new ArrayList<MakeCouponBean>();
	/**
	 * The list holds beans of this same class, so a coupon can carry other coupons, each with its
	 * own lists.
	 */
	private ArrayList<CouponBean> couponList = new ArrayList<CouponBean>();
	
	public int getNumberOfSent() {
		return numberOfSent;
	}
	public void setNumberOfSent(int numberOfSent) {
		this.numberOfSent = numberOfSent;
	}
	public int getEditKind() {
		return editKind;
	}
	public void setEditKind(int editKind) {
		this.editKind = editKind;
	}
	public int getMaxIssueVolume() {
		return maxIssueVolume;
	}
	public void setMaxIssueVolume(int maxIssueVolume) {
		this.maxIssueVolume = maxIssueVolume;
	}
	public int getRelativeValidDays() {
		return relativeValidDays;
	}
	public void setRelativeValidDays(int relativeValidDays) {
		this.relativeValidDays = relativeValidDays;
	}
	public int getNumberOfUsed() {
		return numberOfUsed;
	}
	public void setNumberOfUsed(int numberOfUsed) {
		this.numberOfUsed = numberOfUsed;
	}
	public int getFrozen() {
		return frozen;
	}
	public void setFrozen(int frozen) {
		this.frozen = frozen;
	}
	public int getHasShopHours() {
		return hasShopHours;
	}
	public void setHasShopHours(int hasShopHours) {
		this.hasShopHours = hasShopHours;
	}
	public int getNumberOfReceived() {
		return numberOfReceived;
	}
	public void setNumberOfReceived(int numberOfReceived) {
		this.numberOfReceived = numberOfReceived;
	}
	public long getFixedEndDate() {
		return fixedEndDate;
	}
	public void setFixedEndDate(long fixedEndDate) {
		this.fixedEndDate = fixedEndDate;
	}
	public long getFixedStartDate() {
		return fixedStartDate;
	}
	public void setFixedStartDate(long fixedStartDate) {
		this.fixedStartDate = fixedStartDate;
	}
	public String getCoverColor() {
		return coverColor;
	}
	public void setCoverColor(String coverColor) {
		this.coverColor = coverColor;
	}
	public String getCouponId() {
		return couponId;
	}
	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValidityClass() {
		return validityClass;
	}
	public void setValidityClass(String validityClass) {
		this.validityClass = validityClass;
	}
	public String getDetailURL() {
		return detailURL;
	}
	public void setDetailURL(String detailURL) {
		this.detailURL = detailURL;
	}
	public String getOpeningHour() {
		return openingHour;
	}
	public void setOpeningHour(String openingHour) {
		this.openingHour = openingHour;
	}
	public String getClosingHour() {
		return closingHour;
	}
	public void setClosingHour(String closingHour) {
		this.closingHour = closingHour;
	}
	public String getNumberTxt() {
		return numberTxt;
	}
	public void setNumberTxt(String numberTxt) {
		this.numberTxt = numberTxt;
	}
	public double getGoods_price() {
		return goods_price;
	}
	public void setGoods_price(double goods_price) {
		this.goods_price = goods_price;
	}
	
	/**
	 * The fields are declared after their accessors; the int and long fields start at 0 and the
	 * String fields at null until set.
	 */
	private int numberOfSent;
	private int editKind;
	private int maxIssueVolume;
	private int relativeValidDays;
	private int numberOfUsed;
	private int frozen;
	private int hasShopHours;
	private int numberOfReceived;
	private long fixedEndDate;
	private long fixedStartDate;
	private String coverColor;
	private String couponId;
	private String name;
	private String validityClass;
	private String detailURL;
	private String openingHour;
	private String closingHour;
	private String numberTxt;
	private double goods_price;
	
	/**
	 * Built eagerly so getContact().getTel() and similar calls work on a fresh bean.
	 */
	private CouponContactBean contact = new CouponContactBean();
	private CouponLinksBean links = new CouponLinksBean();

	public CouponContactBean getContact() {
		return contact;
	}

	public void setContact(CouponContactBean contact) {
		this.contact = contact;
	}

	public CouponLinksBean getLinks() {
		return links;
	}

	public void setLinks(CouponLinksBean links) {
		this.links = links;
	}
	
	public ArrayList<MakeCouponBean> getRules() {
		return rules;
	}

	/**
	 * Stores the caller's list itself, so later changes the caller makes to that list show up
	 * here.
	 */
	public void setRules(ArrayList<MakeCouponBean> ruleList) {
		this.rules = ruleList;
	}

	public ArrayList<CouponBean> getCouponList() {
		return couponList;
	}

	public void setCouponList(ArrayList<CouponBean> couponList) {
		this.couponList = couponList;
	}
	
	public ArrayList<MakeCouponBean> getGoods() {
		return goods;
	}

	public void setGoods(ArrayList<MakeCouponBean> newGoods) {
		// Passing the bean's own list, e.g. setGoods(getGoods()), would otherwise be cleared
		// before copying and end up empty, so that case returns at once.
		if (newGoods == this.goods) {
			return;
		}
		// Clears first, so a null argument leaves goods empty and then throws NullPointerException
		// at size().
		this.goods.clear();
		for(int i = 0;i<newGoods.size();i++){
			this.goods.add(newGoods.get(i));
		}
	}
	
}
