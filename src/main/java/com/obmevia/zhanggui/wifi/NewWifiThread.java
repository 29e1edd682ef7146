/*
 * Sends a GET request to a login portal as soon as it is constructed, and reports the outcome to
 * the given handler as a MSG_WHAT_WIFI_NEW message. Only a JSON reply with res "1" counts as
 * success. Every other outcome posts a failure and, while timeCount is at most 120000 ms, starts a
 * thread that sleeps 5 s and repeats the request. timeCount grows by 5000 on each failure.
 * Failures 1 to 25 therefore each schedule a retry, giving 26 attempts at most.
 */
package com.obmevia.zhanggui.wifi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

//新方案用的线程，
public class NewWifiThread {
	private static final String TAG = "AutoWifiService";
	Context mContext;
	private Handler mHander;
	private Thread mThread;
	private long lastTime = 0;
	private long timeCount = 0;

	public NewWifiThread(Context context, Handler handler) {
		mContext = context;
		mHander = handler;
		httpClick();
	}

	private void httpClick() {
		Log.i(TAG, "到了线程里………………");
		HttpUtils http = new HttpUtils();
		// A cache expiry of 0 makes every retry reach the network instead of reusing a cached
		// reply.
		http.configCurrentHttpCacheExpiry(0);
		http.send(
				HttpRequest.HttpMethod.GET,
				"http://login.portal.example/jlogin?_t=60&_c=6&_u=AAAAAAAAAAAA&_d=BBBBBBBBBBBB&_e=28",
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i(TAG, "成功" + responseInfo.result);
						String body = responseInfo.result;
						try {
							JSONObject object = new JSONObject(body);
							// Only res "1" posts success. Any other res or unparsable JSON is
							// handled as a failure.
							if (object != null && object.optString("res").equals("1")) {
								message(MsgConfig.MSG_ARG_WIFI_NEW_SUCCESS);
							} else {
								// Calls onFailure directly with a null error, so a rejected or
								// malformed reply takes the same retry path as a network error.
								onFailure(null, body);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(null, body);
						}
					}

					@Override
					public void onFailure(HttpException error, String info) {
						Log.i(TAG, "失败" + info);
						message(MsgConfig.MSG_ARG_WIFI_NEW_FAILURE);
						
						// Ends a previous retry thread before a new one is scheduled.
						if (mThread != null && mThread.isAlive()) {
							mThread.stop();
							mThread = null;
						}

						// Example: the 25th failure sees timeCount 120000 and still retries; the
						// 26th sees 125000 and stops.
						if(timeCount <= 1000 * 60 * 2){
							mThread = new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										Thread.sleep(5 * 1000);
										httpClick();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							});
							mThread.start();
						}
						timeCount = timeCount + 5 * 1000;
						// Counts failures; it is only logged.
						lastTime = lastTime + 1;
						Log.i(TAG, "失败 lastTime = " + lastTime);
						Log.i(TAG, "失败 timeCount = " + timeCount);
					}
				});
	}

	/**
	 * Every message from this class carries the "what" value MSG_WHAT_WIFI_NEW, and mes becomes
	 * arg1.
	 */
	private void message(int mes) {
		Message message = mHander.obtainMessage();
		message.what = MsgConfig.MSG_WHAT_WIFI_NEW;
		message.arg1 = mes;
		if (null != mHander) {
			mHander.sendMessage(message);
		}
	}
}
