// Stand-in for the Waps offer wall: no wall content, points stay 0.
package cn.waps;

import android.content.Context;

public class AppConnect {

	private static final AppConnect instance = new AppConnect();

	public static AppConnect getInstance(Context context) {
		return instance;
	}

	public void getPoints(UpdatePointsNotifier notifier) {
		notifier.getUpdatePoints("积分", 0);
	}

	public void showOffers(Context context, String userId) {
	}
}
