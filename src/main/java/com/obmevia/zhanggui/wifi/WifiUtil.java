package com.obmevia.zhanggui.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Thin wrapper of WifiManager: scan, connected BSSID, build a configuration and connect.
 */
public class WifiUtil {

	public enum WifiCipherType {
		WIFICIPHER_NOPASS
	}

	private WifiManager mWifiManager;

	public WifiUtil(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * BSSID of the access point we are connected to, or null.
	 */
	public String getBSSID() {
		android.net.wifi.WifiInfo info = mWifiManager.getConnectionInfo();
		return info == null ? null : info.getBSSID();
	}

	/**
	 * Starts a new scan and returns the results of the last finished one.
	 */
	public List<ScanResult> getWifiScanResult() {
		mWifiManager.startScan();
		return mWifiManager.getScanResults();
	}

	/**
	 * Adds the network, enables it and connects to it.
	 */
	public void addNetwork(WifiConfiguration config) {
		int netId = mWifiManager.addNetwork(config);
		mWifiManager.enableNetwork(netId, true);
	}

	/**
	 * Only open networks are built (the one type the callers ask for); password is not used.
	 */
	public WifiConfiguration createWifiConfig(String ssid, String password, WifiCipherType type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		return config;
	}
}
