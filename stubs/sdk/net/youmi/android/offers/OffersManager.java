// Stand-in for the Youmi offer wall: there is no wall content; showing it closes it at once.
package net.youmi.android.offers;

import android.content.Context;

import net.youmi.android.listener.Interface_ActivityListener;

public class OffersManager {

	private final Context context;
	public String customUserId;

	private OffersManager(Context context) {
		this.context = context;
	}

	public static OffersManager getInstance(Context context) {
		return new OffersManager(context);
	}

	public static void setUsingServerCallBack(boolean use) {
	}

	public void setCustomUserId(String userId) {
		customUserId = userId;
	}

	public void onAppLaunch() {
	}

	public void onAppExit() {
	}

	/**
	 * Always false here; Youmi's check tells whether the offer wall is configured correctly.
	 */
	public boolean checkOffersAdConfig() {
		return false;
	}

	public boolean checkOffersAdConfig(boolean showDialog) {
		return false;
	}

	public void showOffersWall(Interface_ActivityListener listener) {
		if (listener != null) {
			listener.onActivityDestroy(context);
		}
	}
}
