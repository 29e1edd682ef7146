// Stand-in for the Youmi offer wall SDK's wall-closed callback.
package net.youmi.android.listener;

import android.content.Context;

public interface Interface_ActivityListener {
	void onActivityDestroy(Context context);
}
