package com.obmevia.zhanggui.util;

import com.google.gson.Gson;

import java.util.Map;

public class JsonUtil {

	/**
	 * Top-level value of key in a JSON object, or null when absent. Gson reads every number as
	 * a Double, so ret 0 comes back as 0.0 and its text is "0.0", as the net handlers expect.
	 */
	public static Object getJsonValue(String json, String key) {
		Map<?, ?> map = new Gson().fromJson(json, Map.class);
		return map == null ? null : map.get(key);
	}
}
