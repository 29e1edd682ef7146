// Stand-in for the app's backend: the shop's WiFi routers, their names and passwords.
package com.obmevia.zhanggui.stub;

import static com.obmevia.zhanggui.stub.Store.text;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.regex.Pattern;

/** The routers are the seed's wifi_routers; a saved name or password is what the next page serves. */
public class WifiApi {
	/** What the app lets a name be (WifiSetActivity's own check): letters, digits, | @ _ - + and CJK, up to 18. */
	private static final Pattern NAME = Pattern.compile("^[0-9|a-zA-Z|@|_|\\-|+|\\u2E80-\\u9FFF]{1,18}$");
	private static final Pattern PWD = Pattern.compile("^[a-zA-Z0-9]{8,18}$");

	static void register(Router router) {
		router.account("GET", "/page/wifi-settings", WifiApi::settings);
		router.account("POST", "/cmd/edit-wifi-name", call -> edit(call, "name"));
		router.account("POST", "/cmd/edit-wifi-pwd", call -> edit(call, "pwd"));
	}

	static void settings(Call call) throws IOException {
		JsonObject data = new JsonObject();
		data.add("wifi", call.store.list("wifi_routers"));
		call.ok(data);
	}

	/** Body {"id": router_no, "name"|"pwd": value}; an empty password turns the password off. */
	static void edit(Call call, String field) throws IOException {
		JsonObject body = call.json();
		JsonObject router = router(call.store, text(body, "id"));
		if (router == null) {
			call.error(404, "没有这个路由器");
			return;
		}
		String value = text(body, field);
		if (field.equals("name") ? !NAME.matcher(value).matches() : !value.isEmpty() && !PWD.matcher(value).matches()) {
			call.error(400, field.equals("name") ? "WiFi名称不合规" : "WiFi密码须为8到18位字母或数字");
			return;
		}
		router.addProperty(field, value);
		if (field.equals("pwd")) {
			router.addProperty("is_set_pwd", !value.isEmpty());
		}
		JsonObject data = new JsonObject();
		data.add("wifi", router);
		call.ok(data);
	}

	private static JsonObject router(Store store, String id) {
		return Store.find(store.list("wifi_routers"), "router_no", id);
	}
}
