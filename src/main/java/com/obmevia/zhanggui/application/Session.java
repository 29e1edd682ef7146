package com.obmevia.zhanggui.application;

import com.obmevia.zhanggui.bean.Account;

import java.util.HashMap;

/**
 * Values shared between screens (such as "sms_list_user", the picked recipients) and the
 * account's contacts. One instance lives in ZGApplication.
 */
public class Session {
	private final HashMap<String, Object> values = new HashMap<String, Object>();
	private final Account account = new Account();

	public Object get(String key) {
		return values.get(key);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public Account getAccount() {
		return account;
	}
}
