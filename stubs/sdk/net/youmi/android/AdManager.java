// Stand-in for the Youmi offer wall SDK's setup: accepts the app keys, loads nothing.
package net.youmi.android;

import android.content.Context;

public class AdManager {

	private static final AdManager instance = new AdManager();

	public static AdManager getInstance(Context context) {
		return instance;
	}

	public void init(String appId, String appSecret, boolean testMode) {
	}
}
