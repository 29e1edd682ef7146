/*
 * Serializable holder for one map of string keys to string values; the setter keeps the caller's
 * map reference and the getter returns that same map, or null until it is set.
 */
package com.obmevia.zhanggui.bean;

import java.io.Serializable;
import java.util.HashMap;

/** 联系人**/
public class Account implements Serializable{
	private static final long serialVersionUID = 1L;
	private HashMap<String, String> contracts;

	public HashMap<String, String> getContracts() {
		return contracts;
	}

	public void setContracts(HashMap<String, String> contracts) {
		this.contracts = contracts;
	}

}
