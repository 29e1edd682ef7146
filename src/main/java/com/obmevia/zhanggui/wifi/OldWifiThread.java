/*
 * Sends a GET to a fixed portal web-auth URL through xUtils HttpUtils and reports the outcome to
 * the given Handler as a MSG_WHAT_WIFI_OLD message, with arg1 holding a success or failure code. A
 * reply counts as success only when it parses as JSON with "status" equal to "1"; anything else
 * goes to the failure callback. Each failure schedules a new thread that sleeps 5 seconds and
 * calls httpClick again, until the accumulated timeCount passes 120000. The counters are instance
 * fields shared by all retries of one object.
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

/**
 * 老wifi 线程
 * 认证请求失败时每隔5秒重新请求一次，累计等待超过约2分钟后不再重试。
 */

public class OldWifiThread {
	
    Context mContext;
	private Thread mThread;
    private Handler mHander;

	private static final String TAG = "AutoWifiService";// 本地 log 标识

	private long lastTime = 0;//请求失败次数
	/**
	 * Grows by 5000 per failure and is compared with 120000 before growing, so failures 1 to 25
	 * (timeCount 0 to 120000) each schedule a retry and the 26th does not.
	 */
	private long timeCount = 0;//计时器时间总计

	
	public OldWifiThread(Context mContext, Handler handler) {
		this.mContext = mContext;
		this.mHander = handler;
        // The first request is sent from the constructor, so creating an instance is what starts
        // authentication.
        httpClick();
	}

	
    private void httpClick() {
    	
    	 Log.i(TAG, "到了线程里…………");

         HttpUtils http = new HttpUtils();
         String url = "http://rt.portal.example/portal_v1/webauth?token=333&client_type=101&ntimeout=1440";

         http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
             @Override
             public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                 Log.i(TAG, "成功" + stringResponseInfo.result);
                 String res = stringResponseInfo.result;
                 try {
                     JSONObject userObj = new JSONObject(res);
                     // Only a JSON reply whose "status" is "1" counts as success. Any other reply,
                     // or a body that fails to parse, is handled as a failure.
                     if (null != userObj && userObj.optString("status").equals("1")) {
                         message(MsgConfig.MSG_ARG_WIFI_OLD_SUCCESS);//返回成功
                     } else {
                         // Calls this callback's own onFailure with a null exception, so a
                         // rejected reply takes the same report-and-retry path as a network error.
                         onFailure(null, res);
                     }

                 } catch (JSONException e) {
                     e.printStackTrace();
                     onFailure(null, res);
                 }


             }

             @Override

             public void onFailure(HttpException e, String s) {
            	 
                 Log.i(TAG, "失败" + s);
                 // The failure is reported before the retry decision, so the handler gets one
                 // failure message per failed attempt, including the last.
                 message(MsgConfig.MSG_ARG_WIFI_OLD_FAILURE);//返回失败
                 // 失败则进行5秒睡眠操作，达到定时的效果
                 if (mThread != null && mThread.isAlive()) {
                     mThread.stop();
                     mThread = null;
                 }

                 if (timeCount <= 120000L) {

                     // The retry thread waits 5 seconds, then httpClick sends a fresh request
                     // whose callbacks restart this cycle.
                     mThread = new Thread(new Runnable() {
                         @Override
                         public void run() {
                             try {
                                 Thread.sleep(5000L);
                                 httpClick();
                             } catch (InterruptedException e) {
                                 e.printStackTrace();
                             }
                         }
                     });

                     mThread.start();
                 }

                 timeCount += 5000L;
                 lastTime++;
                 Log.i(TAG, "失败 lastTime = " + lastTime);
                 Log.i(TAG, "失败 timeCount = " + timeCount);
             }

         });


     }

    /**
     * what is always MSG_WHAT_WIFI_OLD, and the result code is carried in arg1. Nothing is sent
     * when no handler was given.
     */
    private void message(int mes) {
        if (null != mHander) {
            Message message = mHander.obtainMessage();
            message.what = MsgConfig.MSG_WHAT_WIFI_OLD;
            message.arg1 = mes;
            mHander.sendMessage(message);
        }
    }
}
