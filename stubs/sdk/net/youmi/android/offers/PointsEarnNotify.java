// Stand-in for the Youmi earned-points callback (never called: nothing is earned).
package net.youmi.android.offers;

import android.content.Context;

public interface PointsEarnNotify {
	void onPointEarn(Context context, EarnPointsOrderList list);
}
