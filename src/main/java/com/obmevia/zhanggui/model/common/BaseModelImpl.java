/*
 * Builds merchant-scoped base URLs from the client's getUrlNew(0) prefix and the saved sid and
 * aid, for models that append relative paths.
 */
package com.obmevia.zhanggui.model.common;

import android.content.Context;

import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.net.RequstClient;

public class BaseModelImpl {

	protected String getBaseUrl(RequstClient mRequstClient, Context mContext) {
		AccountPreferences preferences = AccountPreferences.getInstance();
		// Falls back to a new AccountPreferences built from the context when no shared instance
		// exists.
		if (preferences == null) {
			preferences = new AccountPreferences(mContext);
		}
		// Ends in "/", so callers append paths without a leading slash.
		return mRequstClient.getUrlNew(0) + "/sbe4m/merchant/"
				+ preferences.getSid() + "/account/" + preferences.getAid() + "/";
	}
	protected String getBaseUrl1(RequstClient mRequstClient, Context mContext) {
		AccountPreferences preferences = AccountPreferences.getInstance();
		if (preferences == null) {
			preferences = new AccountPreferences(mContext);
		}
		return mRequstClient.getUrlNew(0)+"/sbe4m/merchant/"+preferences.getSid()+"/";
	}
}
