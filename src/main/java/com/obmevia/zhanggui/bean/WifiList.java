/*
 * Wraps the Wifi entries in one public list field, which is null until assigned.
 */
package com.obmevia.zhanggui.bean;

import java.util.List;

public class WifiList {
	public List<Wifi> wifi;
}
