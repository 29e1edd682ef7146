/*
 * Returns the device ID reported by the telephony service, or an empty string when the ID is null
 * or the lookup throws any exception.
 */
package com.obmevia.zhanggui.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class ImeiUtil {
	/**
	 * @param context ：上下文对象
	 * @return 设备IMEI号，取不到时返回空字符串
	 */
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// 取出IMEI
			String imei = tm.getDeviceId();
			if (imei != null) {
				return imei;
			}
			return "";
		} catch (Exception e) {
			return "";
		}

	}
}
