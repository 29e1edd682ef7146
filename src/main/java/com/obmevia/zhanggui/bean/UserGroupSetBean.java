/*
 * Carries one account's smart group settings. For each of four member groups (visiting, new,
 * returning, lost) it holds a visit-count threshold and the measure text to send. It is a plain
 * holder with no validation: the int counts default to 0 and the measure strings to null until
 * set, and each setter overwrites its field as given.
 */
package com.obmevia.zhanggui.bean;

/**
 * 族群智能设置 这里需要记录到访次数 和具体需要发消息的内容
 * 
 */
public class UserGroupSetBean {

	private String aid;// 公众号id
	/**
	 * Each count pairs with the measure of the same group below. The two are set independently, so
	 * keeping them consistent is up to the caller.
	 */
	private int arriveNum;// 到访设置对应的到访次数
	private int newNum;// 新会员设置对应的到访次数
	private int backNum;// 回归会员设置对应的到访次数
	private int lostNum;// 流失会员设置对应的到访次数

	private String arriveMeasure;// 到访措施
	private String newMeasure;// 新会员措施
	private String backMeasure;// 回归会员措施
	private String lostMeasure;// 流失会员措施

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public int getArriveNum() {
		return arriveNum;
	}

	public void setArriveNum(int arriveNum) {
		this.arriveNum = arriveNum;
	}

	public int getNewNum() {
		return newNum;
	}

	public void setNewNum(int newNum) {
		this.newNum = newNum;
	}

	public int getBackNum() {
		return backNum;
	}

	public void setBackNum(int backNum) {
		this.backNum = backNum;
	}

	public int getLostNum() {
		return lostNum;
	}

	public void setLostNum(int lostNum) {
		this.lostNum = lostNum;
	}

	public String getArriveMeasure() {
		return arriveMeasure;
	}

	public void setArriveMeasure(String arriveMeasure) {
		this.arriveMeasure = arriveMeasure;
	}

	public String getNewMeasure() {
		return newMeasure;
	}

	public void setNewMeasure(String newMeasure) {
		this.newMeasure = newMeasure;
	}

	public String getBackMeasure() {
		return backMeasure;
	}

	public void setBackMeasure(String backMeasure) {
		this.backMeasure = backMeasure;
	}

	public String getLostMeasure() {
		return lostMeasure;
	}

	public void setLostMeasure(String lostMeasure) {
		this.lostMeasure = lostMeasure;
	}
}
