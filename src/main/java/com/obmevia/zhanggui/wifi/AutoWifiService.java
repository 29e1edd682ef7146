/*
 * Watches Wi-Fi network-state broadcasts and, on each connect, looks up the connected access
 * point's BSSID among the records read from the local database at creation. A match starts
 * NewWifiThread or OldWifiThread, chosen by the record's is_new flag, and their result messages
 * come back to the handler, which may post an "auto-connected" notification. A disconnect starts a
 * self-reposting countdown on the handler that periodically launches a SearchConnThread over the
 * stored records. An unknown network instead schedules a scan for stored access points in range.
 * mBssid is shared by these paths and remembers the last BSSID notified about.
 */
package com.obmevia.zhanggui.wifi;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.gc.materialdesign.R;
import com.obmevia.zhanggui.application.ZGApplication;
import com.obmevia.zhanggui.ui.MainNewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("DefaultLocale")
public class AutoWifiService extends Service {
	private static final String TAG = "AutoWifiService";
	/**
	 * Both notification kinds use this one id, so a newer notification replaces the previous one.
	 */
	private static final int NOTIFY_ME_ID = 1337;

	private final IBinder myBinder = new AutoWifiBinder();
	/**
	 * Replaced in initWifi by a snapshot of the database table; nothing here reloads it
	 * afterwards.
	 */
	List<WifiInfo> wifiInfoList = new ArrayList<WifiInfo>();
	DBManager db;
	private IntentFilter networkFilter;
	private IntentFilter wifiStateChangeFilter;
	private IntentFilter conneFilter;
	private WifiReceiver wifiReceiver;
	private TimerTask mTimerTask;
	/**
	 * Last BSSID a notification was shown for; reset to empty on disconnect so the next connection
	 * can notify again.
	 */
	private String mBssid = "";
	/**
	 * Countdown ticks left before the next SearchConnThread launch; each tick is 1.5 s.
	 */
	private int recLen;
	/**
	 * Cleared in onDestroy so that showNotification does nothing once the service is going away.
	 */
	private boolean sWifiThread = true;
	/**
	 * BSSID of the currently connected access point, refilled on every CONNECTED broadcast and
	 * read by isPresentSignal.
	 */
	String BSSID = "";
	private Timer mTimer = new Timer(true);

	WifiConfiguration wcg;
	WifiInfo wifiInfo;
	WifiUtil wifiUtils;

	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MsgConfig.MSG_WHAT_WIFI_NEW:
				if (msg.arg1 == MsgConfig.MSG_ARG_WIFI_NEW_SUCCESS) {
					notifyIfNewlyConnected();
				}
				if (msg.arg1 == MsgConfig.MSG_ARG_WIFI_NEW_FAILURE) {
					Log.i(TAG, "新设备放行失败");
				}
				break;
			case MsgConfig.MSG_WHAT_WIFI_OLD:
				if (msg.arg1 == MsgConfig.MSG_ARG_WIFI_OLD_SUCCESS) {
					notifyIfNewlyConnected();
				}
				if (msg.arg1 == MsgConfig.MSG_ARG_WIFI_OLD_FAILURE) {
					Log.i(TAG, "旧设备放行失败");
				}
				break;
			case MsgConfig.MSG_WHAT_SEARCH_TIME:
				// Example: a disconnect sets recLen to 1, so the second tick (1→0→-1) launches a
				// search about 3 s later. After the reset to 15 it takes 16 ticks, about 24 s,
				// until the next launch.
				recLen--;
				Log.i(TAG, "~~~" + recLen);
				if (recLen < 0) {
					recLen = 15;
					SearchConnThread sendFactThread = new SearchConnThread(
							AutoWifiService.this, wifiInfoList);
					Thread mThread = new Thread(sendFactThread);
					mThread.start();
				}
				// Reposts itself, so the countdown keeps running until removeCallbacksAndMessages
				// clears it on connect or destroy.
				Message message = handler.obtainMessage(MsgConfig.MSG_WHAT_SEARCH_TIME);
				handler.sendMessageDelayed(message, 1500);
			break;
			case MsgConfig.MSG_WHAT_SEARCH_TIME1:
				notifyStoredWifiInRange();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		Log.e(TAG, "onBind()");
		return myBinder;
	}

	@Override
	public void onCreate() {
		Log.e(TAG, "onCreate()");
		initWifi();
	}
	private void initWifi(){
		Log.i(TAG, "............");
		wifiReceiver = new WifiReceiver();
		wifiStateChangeFilter = new IntentFilter(
				WifiManager.WIFI_STATE_CHANGED_ACTION);
		networkFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		conneFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		db = new DBManager(AutoWifiService.this);
		wifiInfoList = db.queryData();
		wifiUtils = new WifiUtil(AutoWifiService.this);
		if (null != wifiReceiver && null != wifiStateChangeFilter) {
			registerReceiver(wifiReceiver, wifiStateChangeFilter);
			registerReceiver(wifiReceiver, networkFilter);
			registerReceiver(wifiReceiver, conneFilter);
		}
	}
	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy()");
		// Drops the pending countdown and scan messages so the repeating loop stops with the
		// service.
		handler.removeCallbacksAndMessages(null);
		sWifiThread = false;
		if (null != wifiReceiver)
			unregisterReceiver(wifiReceiver);
	}

	public class AutoWifiBinder extends Binder {
		public AutoWifiService getService() {
			return AutoWifiService.this;
		}
	}

	public class WifiReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, android.content.Intent intent) {
			// Only NETWORK_STATE_CHANGED_ACTION leads to any work; the other registered actions
			// fall through every branch.
			String action = intent.getAction();

			if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
				// 信号强度变化
			} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				// 网络状态改变
				Log.i(TAG, "网络状态改变");
				NetworkInfo netInfo = (NetworkInfo) intent
						.getParcelableExtra("networkInfo");
				if (netInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
					Log.i(TAG, "wifi网络连接断开");
					// Cancels any earlier countdown or scan check, so exactly one countdown loop
					// runs after a disconnect.
					handler.removeCallbacksAndMessages(null);
					mBssid = "";
					recLen = 1;
					Message message = handler.obtainMessage(MsgConfig.MSG_WHAT_SEARCH_TIME);
					handler.sendMessageDelayed(message, 1500);
				} else if (netInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
					Log.i(TAG, "wifi已经连接");
					BSSID = "";
					// Stops the countdown while connected.
					handler.removeCallbacksAndMessages(null);
					if(ZGApplication.getmApplication() != null){
						try {
							// The BSSID stored in the application object takes precedence;
							// WifiUtil is asked only when that is missing or empty.
							if(((ZGApplication)ZGApplication.getmApplication()).getWifiInfo() != null){
								BSSID = ((ZGApplication)ZGApplication.getmApplication()).getWifiInfo().bssid;
								Log.i(TAG, "连接到网络  77 "+BSSID);
							}}catch (Exception e) {}
					}
					try {
						if(BSSID == null || BSSID.equals("")){
							BSSID = wifiUtils.getBSSID();
						}
					} catch (Exception e) {}
					if(isPresentSignal() != null){
						Log.i(TAG, "是公司设备");
						// The stored is_new value "0" selects the old scheme; any other value
						// selects the new one.
						if(isPresentSignal().getIs_new().equals("0")){
							new OldWifiThread(AutoWifiService.this, handler);
						}else{
							new NewWifiThread(AutoWifiService.this, handler);
						}
					}else{
						Log.i(TAG, "不是公司设备");
						// Unknown network: after 2 s, MSG_WHAT_SEARCH_TIME1 looks for stored
						// access points in range.
						Message message = handler.obtainMessage(MsgConfig.MSG_WHAT_SEARCH_TIME1);
						handler.sendMessageDelayed(message, 2000);
					}
				}
			}
		}
	}

	/**
	 * Compares BSSIDs case-insensitively and returns the first matching record. It returns null
	 * when BSSID is null or no record matches.
	 */
	public WifiInfo isPresentSignal(){
		if(BSSID != null){
			for (int j = 0; j < wifiInfoList.size(); j++) {
				if(BSSID.toUpperCase().equals(wifiInfoList.get(j).getBssid().toUpperCase())){
					return wifiInfoList.get(j);
				}
			}
		}else{
			Log.i(TAG, "没有bssid ");
		}
		return null;
	}

	// 记录应当通知的wifi名称，达到不同wifi连接都可以通知
	private void notifyIfNewlyConnected() {
		// Notifies only when the connected BSSID differs from the last one notified, so repeated
		// success messages for the same network stay silent.
		if (mBssid == null || mBssid.equals(wifiUtils.getBSSID())) {
			return;
		}
		mBssid = wifiUtils.getBSSID();
		showNotification(0);
	}

	@SuppressLint("notification")
	private void showNotification(int kind) {
		if (sWifiThread) {
			// 当前的notification需要使用的类，主要用来显示位于顶部状态栏的一条提醒信息
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Intent intent = new Intent(AutoWifiService.this, MainNewActivity.class);
			PendingIntent contentIndent = PendingIntent.getActivity(
					AutoWifiService.this, 0, intent, 0);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					AutoWifiService.this);
			mBuilder.setSmallIcon(R.drawable.ic_launcher).setDefaults(Notification.DEFAULT_SOUND)
					.setTicker("掌柜")
					.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
					.setContentTitle("掌柜").setContentIntent(contentIndent);
			// Kind 0 means auto-connected; any other kind means a stored free Wi-Fi was found.
			if (kind == 0) {
				mBuilder.setContentText("您已经自动连接WIFI");
			} else {
				mBuilder.setContentText("搜索到免费WIFI");
			}
			mBuilder.build();
			Notification notif = mBuilder.build();
			// Removes the notification once the user taps it.
			notif.flags |= Notification.FLAG_AUTO_CANCEL;// 点击后图标消失

			notificationManager.notify(NOTIFY_ME_ID, notif);
		}
	}
	
	/**
	 * For each scan result whose BSSID matches a stored record, it notifies unless that record or
	 * the current connection was the last one notified. Setting mBssid inside the loop stops the
	 * same record from notifying twice. Any exception, such as a null scan list, ends the search
	 * silently.
	 */
	private void notifyStoredWifiInRange(){
		try {
			List<ScanResult> mScanResults = wifiUtils.getWifiScanResult();
			for (ScanResult sr : mScanResults) {
				for (int j = 0; j < wifiInfoList.size(); j++) {
					if (wifiInfoList.get(j).getBssid() != null && sr.BSSID.toUpperCase().equals(wifiInfoList.get(j).getBssid().toUpperCase()) &&
							!mBssid.toUpperCase().equals(wifiInfoList.get(j).getBssid().toUpperCase()) && 
							!mBssid.toUpperCase().equals(wifiUtils.getBSSID().toUpperCase())) {
						mBssid = wifiInfoList.get(j).getBssid().toUpperCase();
						showNotification(1);
					}
				}
			}
		} catch (Exception e) {
		}
	}
}
