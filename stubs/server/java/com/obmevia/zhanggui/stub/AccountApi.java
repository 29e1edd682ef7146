// Stand-in for the app's backend: login and the account's variables.
package com.obmevia.zhanggui.stub;

import static com.obmevia.zhanggui.stub.Store.text;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

public class AccountApi {
	/** The uri_dict keys LoginActivity stores, and the path each has under the account base. */
	private static final String[][] URIS = {
			{"members", "/members?scope=all"}, {"members_statistic", "/members/statistic"},
			{"marketing_activity", "/marketing-activity"}, {"statistics", "/statistics"},
			{"sending_msg", "/sending-msg"}, {"events", "/events"}, {"reports", "/msg-reports"},
			{"msg_tpls", "/msg-tpls"}, {"vars", "/vars"}, {"statistic_flow", "/statistic/flow"},
			{"statistic_member", "/statistic/member"}, {"statistic_coupon", "/statistic/coupon"},
			{"statistic_report", "/statistic/report"}, {"statistic_wifi", "/statistic/wifi?at={timestamp}"},
			{"sms_channel_balance", "/sms-channel-balance"},
			{"auto_sms_conf", "/auto-sms-conf"}, {"coupons", "/coupons"},
			{"upload_address_book", "/address-book"}};

	static void register(Router router) {
		router.add("POST", "/sbe4m/login", AccountApi::login);
		router.account("POST", "/vars", AccountApi::saveVars);
	}

	/** The app posts {"签名": …}: the pairs join the account's variables. */
	static void saveVars(Call call) throws IOException {
		JsonObject vars = call.store.object("vars");
		for (Map.Entry<String, JsonElement> kv : call.json().entrySet()) {
			vars.add(kv.getKey(), kv.getValue());
		}
		JsonObject data = new JsonObject();
		data.add("vars", vars);
		call.ok(data);
	}

	static void login(Call call) throws IOException {
		Store store = call.store;
		JsonObject seedAccount = store.account();
		JsonObject body = call.json();
		if (!text(body, "username").equals(seedAccount.get("username").getAsString())
				|| !text(body, "password").equals(seedAccount.get("password").getAsString())) {
			call.error(401, "用户名或密码错误");
			return;
		}
		JsonObject shop = new JsonObject();
		shop.add("id", store.shop().get("id"));
		shop.add("name", store.shop().get("name"));
		JsonObject account = new JsonObject();
		account.add("id", seedAccount.get("id"));
		account.add("level", seedAccount.get("level"));
		account.add("expire_at", seedAccount.get("expire_at"));
		account.add("shop", shop);

		JsonObject uris = new JsonObject();
		for (String[] u : URIS) {
			uris.addProperty(u[0], store.accountBase() + u[1]);
		}
		// groups lives under /oapi/shop: the app makes ".../group/<id>" of it by dropping the "s".
		uris.addProperty("groups", store.base() + "/oapi/shop/" + store.shopId() + "/groups");

		JsonObject appInfo = store.object("app_info").deepCopy();
		appInfo.addProperty("download_url", store.base() + appInfo.get("download_url").getAsString());

		// The logo upload's OSS settings: with this server as the endpoint, the SDK puts the object
		// at <endpoint>/<pkg><name>, ShopApi's upload route.
		JsonObject oss = new JsonObject();
		oss.addProperty("end_point", store.base());
		oss.addProperty("access_key", "ak");
		oss.addProperty("secret_key", "sk");
		oss.addProperty("bucket_name", "zhanggui-logo");
		oss.addProperty("pkg", "shop-logo/");

		JsonObject data = new JsonObject();
		data.add("account", account);
		data.add("uri_dict", uris);
		data.add("app_info", appInfo);
		data.add("oss", oss);
		data.addProperty("simple_page_data_cache_enabled", false);
		data.addProperty("timeinterval_of_updating_addressbook", 86400);
		call.ok(data);
	}
}
