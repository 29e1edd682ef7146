/*
 * Holds one package's volume, discount and price as plain ints with getters and setters; all three
 * read 0 until set, and nothing here relates them.
 */
package com.obmevia.zhanggui.bean;

/**
 * A purchasable SMS package (ActionPayActivity).
 */
public class ActionPayBean {

	private int volume;
	private int discount;
	private int price;

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public int getDiscount() {
		return discount;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}
}
