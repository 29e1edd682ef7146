/*
 * Handles incoming push messages. After the base service processes the intent, it shows the "body"
 * extra in a short toast and parses that body as JSON into a UMessage. It then sets
 * StringUtils.isDianZan and reports the message to UTrack as clicked.
 */
package com.obmevia.zhanggui.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.umeng.common.message.Log;
import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;
import com.obmevia.zhanggui.util.StringUtils;

import org.json.JSONObject;

public class MyPushService extends UmengBaseIntentService {

	private static final String TAG = MyPushService.class.getName();

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.d(TAG, "context .... =" );
		Log.d("MyPushService", "intent .... =" );

		// The base class handles the intent before the body is read here.
		super.onMessage(context, intent);

		try {
			String body = intent.getStringExtra("body");
			Toast.makeText(getApplicationContext(), "nmeng:" + body, Toast.LENGTH_SHORT).show();

			// A missing or non-JSON body throws here; the catch logs it, so no flag is set
			// and nothing is tracked.
			UMessage msg = new UMessage(new JSONObject(body));
			boolean isClickOrDismissed = true;
			if (isClickOrDismissed){
				StringUtils.isDianZan = true;
				UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
			}else {
				UTrack.getInstance(getApplicationContext()).trackMsgDismissed(msg);
			}
		} catch (Exception e) {
			// Any parsing or tracking failure is logged with its stack trace, so the service does
			// not crash.
			android.util.Log.e(TAG, "Failed to handle push message", e);
		}
	}

}
