package com.obmevia.zhanggui.wifi;

/**
 * A stored merchant Wi-Fi network (table wifiInfo). bssid is public because
 * AutoWifiService and SearchConnThread read the field directly.
 */
public class WifiInfo {

	private String ssid;
	public String bssid;
	private String secure;
	private String password;
	private String is_new;

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getBssid() {
		return bssid;
	}

	public void setBssid(String bssid) {
		this.bssid = bssid;
	}

	public String getSecure() {
		return secure;
	}

	public void setSecure(String secure) {
		this.secure = secure;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIs_new() {
		return is_new;
	}

	public void setIs_new(String is_new) {
		this.is_new = is_new;
	}
}
