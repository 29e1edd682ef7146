/*
 * Watches close-system-dialog broadcasts and sets the static flag StringUtils.isDianZan when the
 * reason is the home key. The other known reasons are matched but do nothing.
 */
package com.obmevia.zhanggui.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obmevia.zhanggui.util.StringUtils;

public class HomeWatcherReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = "HomeReceiver";
	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_LOCK = "lock";
	private static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";
	private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// An intent with no action gives a null here, and calling equals on it throws.
		if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			// The constant is on the left of equals, so a missing reason extra gives null and
			// matches no branch without an exception.
			if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
				StringUtils.isDianZan = true;
			} else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {

			} else if (SYSTEM_DIALOG_REASON_LOCK.equals(reason)) {

			} else if (SYSTEM_DIALOG_REASON_ASSIST.equals(reason)) {

			}
		}
	}
}
