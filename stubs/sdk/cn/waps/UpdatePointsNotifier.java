// Stand-in for the Waps points callback.
package cn.waps;

public interface UpdatePointsNotifier {
	void getUpdatePoints(String pointsName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
