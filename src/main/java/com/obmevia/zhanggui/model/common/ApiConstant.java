/*
 * Endpoint templates for the merchant API, all built on the SHOPKEEPER host; each %s is filled in
 * order by String.format.
 */
package com.obmevia.zhanggui.model.common;

public interface ApiConstant {
	//商户端
	public static final String SHOPKEEPER="http://api.merchant.example:7023";

	/**
	 * One slot, the merchant segment, as BaseModelImpl.getBaseUrl1 builds it.
	 */
	public static final String SHOPKEEPER_MNTACT_WRI_MERCHANT=SHOPKEEPER
			+"/sbe4m/merchant/%s/";

	public static final String SHOPKEEPER_MNTACT_WRI=SHOPKEEPER
			+"/sbe4m/merchant/%s/account/%s/";

	/**
	 * Three slots: merchant, account, then a trailing path segment.
	 */
	public static final String SHOPKEEPER_MNTACT=SHOPKEEPER
			+"/sbe4m/merchant/%s/account/%s/%s";

	public static final String SHOPKEEPER_HOMEPAGE=SHOPKEEPER+"/sbe4m/merchant/%s/account/%s/page/homepage";

	public static final String SHOPKEEPER_HOMEPAGE_BANNER=SHOPKEEPER+"/sbe4m/merchant/%s/account/%s/page/homepage/banner";

	/**
	 * Three slots; the last fills the auto-group path segment.
	 */
	public static final String SHOPKEEPER_AUTO_GROUP = SHOPKEEPER + "/sbe4m/merchant/%s/account/%s/page/auto-group/%s";

	public static final String SHOPKEEPER_WIFI_SETTINGS = SHOPKEEPER + "/sbe4m/merchant/%s/account/%s/page/wifi-settings";

	/**
	 * One slot only, the merchant, with no account segment.
	 */
	public static final String SHOPKEEPER_RANKING_LIST = SHOPKEEPER + "/sbe4m/merchant/%s/ranking-list";

	public static final String SHOPKEEPER_EDIT_WIFI_NAME = SHOPKEEPER + "/sbe4m/merchant/%s/account/%s/cmd/edit-wifi-name";

	public static final String SHOPKEEPER_EDIT_WIFI_PWD = SHOPKEEPER + "/sbe4m/merchant/%s/account/%s/cmd/edit-wifi-pwd";
}
