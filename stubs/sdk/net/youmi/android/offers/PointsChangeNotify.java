// Stand-in for the Youmi balance callback.
package net.youmi.android.offers;

public interface PointsChangeNotify {
	void onPointBalanceChange(float pointBalance);
}
