// Stand-in for the DOW wall-loading callback.
package cn.dow.android.listener;

public interface DLoadListener {
	void onStart();

	void onLoading();

	void onSuccess();

	void onFail();
}
