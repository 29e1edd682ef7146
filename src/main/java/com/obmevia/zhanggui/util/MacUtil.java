package com.obmevia.zhanggui.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class MacUtil {

	/** Wi-Fi MAC address, or "" when it cannot be read. */
	public static String getMacAdress(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			String mac = wm.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}
}
