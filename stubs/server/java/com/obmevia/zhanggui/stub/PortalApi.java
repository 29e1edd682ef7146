// Stand-in for the shop's WiFi portal: the captive-portal logins that AutoWifiService's threads send.
package com.obmevia.zhanggui.stub;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * The new portal (login.portal.example/jlogin) answers {"res":"1"}, the old one
 * (rt.portal.example/portal_v1/webauth) {"status":"1"}; each login opens a session kept under
 * portal.sessions. While the portal is offline both refuse with 503; the old one answers
 * status "0" to a token that is not its own.
 */
public class PortalApi {
	static void register(Router router) {
		router.add("GET", "/jlogin", PortalApi::newLogin);
		router.add("GET", "/portal_v1/webauth", PortalApi::oldLogin);
	}

	static JsonObject portal(Store store) {
		return store.object("portal");
	}

	static void newLogin(Call call) throws IOException {
		if (!online(call)) {
			return;
		}
		session(call, "new", call.param("_u", ""), call.param("_t", "0"));
		JsonObject body = new JsonObject();
		body.addProperty("res", "1");
		call.send(200, body);
	}

	static void oldLogin(Call call) throws IOException {
		if (!online(call)) {
			return;
		}
		JsonObject body = new JsonObject();
		if (!call.param("token", "").equals(portal(call.store).get("token").getAsString())) {
			body.addProperty("status", "0");
		} else {
			session(call, "old", call.param("client_type", ""), call.param("ntimeout", "0"));
			body.addProperty("status", "1");
		}
		call.send(200, body);
	}

	private static boolean online(Call call) throws IOException {
		if (portal(call.store).get("online").getAsBoolean()) {
			return true;
		}
		call.error(503, "认证服务器暂不可用");
		return false;
	}

	private static void session(Call call, String portal, String client, String minutes) {
		JsonObject s = new JsonObject();
		s.addProperty("portal", portal);
		s.addProperty("client", client);
		s.addProperty("minutes", Integer.parseInt(minutes));
		s.addProperty("started", System.currentTimeMillis() / 1000);
		portal(call.store).getAsJsonArray("sessions").add(s);
	}
}
