// Stand-in for the Umeng push SDK's tracker: records clicked and dismissed messages, sends nothing.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UTrack {

	private static UTrack instance;

	public final List<UMessage> clicked = Collections.synchronizedList(new ArrayList<UMessage>());
	public final List<UMessage> dismissed = Collections.synchronizedList(new ArrayList<UMessage>());

	public static synchronized UTrack getInstance(Context context) {
		if (instance == null) {
			instance = new UTrack();
		}
		return instance;
	}

	public void trackMsgClick(UMessage msg) {
		clicked.add(msg);
	}

	public void trackMsgDismissed(UMessage msg) {
		dismissed.add(msg);
	}
}
