// Stand-in for the Baidu points callback.
package com.baidu.mobads.appoffers;

public interface PointsUpdateListener {
	void onPointsUpdateSuccess(int totalPoints);

	void onPointsUpdateFailed(String error);
}
