// Stand-in for the Umeng analytics SDK: records events, sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {

	/** Event ids in the order they were reported. */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
		events.add(eventId);
	}
}
