// Stand-in for the DOW points callback.
package cn.dow.android.listener;

public interface DataListener {
	void onResponse(Object... data);

	void onError(String errorInfo);
}
