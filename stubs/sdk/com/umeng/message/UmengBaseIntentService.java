// Stand-in for the Umeng push SDK's message service: hands each start intent to onMessage on the main thread.
package com.umeng.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class UmengBaseIntentService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			onMessage(this, intent);
		}
		return START_NOT_STICKY;
	}

	protected void onMessage(Context context, Intent intent) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
