// Stand-in for the Baidu offer wall: no wall content, points stay 0.
package com.baidu.mobads.appoffers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OffersManager {

	public static volatile String userName;
	private static volatile PointsUpdateListener listener;

	public static void setUserName(Context context, String name) {
		userName = name;
	}

	public static void setPointsUpdateListener(Context context, PointsUpdateListener l) {
		listener = l;
	}

	/** Answers 0 later on the main thread, to the listener set by then. */
	public static void getPoints(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				PointsUpdateListener l = listener;
				if (l != null) {
					l.onPointsUpdateSuccess(0);
				}
			}
		});
	}

	public static String getCurrencyName(Context context) {
		return "积分";
	}

	public static void showOffers(Context context) {
	}
}
