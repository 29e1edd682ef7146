// Stand-in for the DOW (Domob) offer wall: it never loads, points stay 0.
package cn.dow.android;

import android.content.Context;

import cn.dow.android.listener.DLoadListener;
import cn.dow.android.listener.DataListener;

public class DOW {

	private static final DOW instance = new DOW();

	public static DOW getInstance(Context context) {
		return instance;
	}

	public void init(String userId, DLoadListener listener) {
		listener.onStart();
		listener.onFail();
	}

	public void show(Context context) {
	}

	/** Answers (current, total) = (0, 0). */
	public void checkPoints(DataListener listener) {
		listener.onResponse(Integer.valueOf(0), Integer.valueOf(0));
	}
}
