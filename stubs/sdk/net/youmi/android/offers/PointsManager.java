// Stand-in for the Youmi points store: the balance is always 0 and nothing is ever earned.
package net.youmi.android.offers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class PointsManager {

	private static final PointsManager instance = new PointsManager();

	private final List<PointsChangeNotify> notifies = new ArrayList<PointsChangeNotify>();

	public static PointsManager getInstance(Context context) {
		return instance;
	}

	public synchronized void registerNotify(PointsChangeNotify n) {
		notifies.add(n);
	}

	public synchronized void unRegisterNotify(PointsChangeNotify n) {
		notifies.remove(n);
	}

	public void registerPointsEarnNotify(PointsEarnNotify n) {
	}

	public void unRegisterPointsEarnNotify(PointsEarnNotify n) {
	}

	/** Answers later on the main thread, to whoever is registered by then. */
	public void queryPoints() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				List<PointsChangeNotify> now;
				synchronized (PointsManager.this) {
					now = new ArrayList<PointsChangeNotify>(notifies);
				}
				for (PointsChangeNotify n : now) {
					n.onPointBalanceChange(0f);
				}
			}
		});
	}
}
