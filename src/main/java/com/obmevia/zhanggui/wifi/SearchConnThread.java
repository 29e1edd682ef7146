/*
 * Runs once on its own thread: it reads the current Wi-Fi scan results and compares each result's
 * BSSID, ignoring case, with the BSSIDs in the supplied WifiInfo list. For a match it stores that
 * WifiInfo on the application object and adds an open, password-less network configuration for the
 * scanned SSID through WifiUtil. List entries with a null BSSID are skipped, and any exception in
 * the scan loop is swallowed.
 */
package com.obmevia.zhanggui.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.util.Log;

import com.obmevia.zhanggui.application.ZGApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索连接线程  --- 去连接
 */
public class SearchConnThread extends Thread {
	WifiUtil wifiUtils;
	private static final String TAG = "AutoWifiService";
	List<WifiInfo> wifiInfoList = new ArrayList<WifiInfo>();
	Context mContext;
	WifiConfiguration wcg;


	public SearchConnThread(Context context, List<WifiInfo> wifiInfoList) {
		mContext = context;
		this.wifiInfoList = wifiInfoList;
		wifiUtils = new WifiUtil(context);
	}

	@Override
	public void run() {

		synchronized (this) {
			try {


				List<ScanResult> scanWifiList = wifiUtils.getWifiScanResult();
				Log.i(TAG, "启动了线程SearchWifiThread。。。。");

				if (scanWifiList != null) {

					for (ScanResult sResult : scanWifiList) {

						for (int i = 0; i < wifiInfoList.size(); i++) {
							if (wifiInfoList.get(i).getBssid() != null && sResult.BSSID.toUpperCase().equals(wifiInfoList.get(i).getBssid().toUpperCase())) {
								Log.i(TAG, "连接到网络  88 " + wifiInfoList.get(i).bssid);
								ZGApplication application = (ZGApplication) ZGApplication.getmApplication();
								application.setWifiInfo(wifiInfoList.get(i));
								wcg = wifiUtils.createWifiConfig(sResult.SSID, "", WifiUtil.WifiCipherType.WIFICIPHER_NOPASS);//创建一个WifiConfiguration，并开启连接
								wifiUtils.addNetwork(wcg);
								// break leaves only the inner loop, so later scan results can
								// still match; each match overwrites the stored WifiInfo and adds
								// another network.
								break;
							}
						}
					}
				}


			} catch (Exception e) {
			}

		}

	}
}
