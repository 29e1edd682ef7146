package com.obmevia.zhanggui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings.Secure;

import java.util.UUID;

/**
 * One UUID per install: made from ANDROID_ID (or the IMEI, or at random) on first use and kept in
 * preferences.
 */
public class DeviceUuidFactory {

	private static final String PREFS_FILE = "device_id.xml";
	private static final String PREFS_DEVICE_ID = "device_id";
	// The ANDROID_ID that many devices of one old model share.
	private static final String BAD_ANDROID_ID = "9774d56d682e549c";
	private static UUID uuid;

	public DeviceUuidFactory(Context context) {
		synchronized (DeviceUuidFactory.class) {
			if (uuid != null) {
				return;
			}
			SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
			String id = prefs.getString(PREFS_DEVICE_ID, null);
			if (id != null) {
				uuid = UUID.fromString(id);
				return;
			}
			String androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
			String imei = ImeiUtil.getImei(context);
			if (androidId != null && !androidId.isEmpty() && !BAD_ANDROID_ID.equals(androidId)) {
				uuid = UUID.nameUUIDFromBytes(androidId.getBytes());
			} else if (!imei.isEmpty()) {
				uuid = UUID.nameUUIDFromBytes(imei.getBytes());
			} else {
				uuid = UUID.randomUUID();
			}
			prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
		}
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
