// Stand-in for the app's backend: the home page's figures and banners.
package com.obmevia.zhanggui.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/** Figures are counted from the seed: yesterday's visits by hour, joins over the last 30 days. */
public class HomeApi {
	static void register(Router router) {
		router.account("GET", "/page/homepage", HomeApi::homepage);
		router.account("GET", "/page/homepage/banner", HomeApi::banner);
		// the rest of this area: the WiFi settings, the statistics pages and the 工作虫 page
		WifiApi.register(router);
		StatsApi.register(router);
	}

	static void homepage(Call call) throws IOException {
		Store store = call.store;
		long from = Store.dayStart(-1), to = Store.dayStart(0);
		int[][] flow = hourly(store, from, to);
		int[] nearby = flow[0];
		int[] arrival = flow[1];
		int[] growth = new int[30];
		int portalLogins = 0;
		for (JsonElement e : store.members()) {
			JsonObject m = e.getAsJsonObject();
			portalLogins += count(m.getAsJsonArray("portal_at"), from, to);
			long joined = m.get("joined_at").getAsLong();
			for (int day = 0; day < 30; day++) {
				if (joined >= Store.dayStart(day - 30) && joined < Store.dayStart(day - 29)) {
					growth[day]++;
				}
			}
		}
		JsonObject cflow = new JsonObject();
		cflow.add("nearby", array(nearby));
		cflow.add("arrival", array(arrival));
		JsonObject blocks = new JsonObject();
		blocks.addProperty("total_members", store.members().size());
		blocks.addProperty("portal_login", portalLogins);
		blocks.addProperty("portal_pv", count(store.list("portal_views_at"), from, to));
		JsonObject members = new JsonObject();
		members.add("growth", array(growth));
		JsonObject data = new JsonObject();
		data.add("cflow", cflow);
		data.add("3-blocks", blocks);
		data.add("members", members);
		call.ok(data);
	}

	/** A target of "web" style in the seed is a path: "{B}" stands for the account base, "/" for the server. */
	static void banner(Call call) throws IOException {
		JsonArray banners = call.store.list("banners").deepCopy();
		for (JsonElement b : banners) {
			JsonObject jump = b.getAsJsonObject().getAsJsonObject("jump_to");
			if (jump.get("target").isJsonObject()) {
				for (JsonElement action : jump.getAsJsonObject("target").getAsJsonArray("actions")) {
					resolve(call.store, action.getAsJsonObject().getAsJsonObject("jump_to"));
				}
			} else {
				resolve(call.store, jump);
			}
		}
		JsonObject data = new JsonObject();
		data.add("banner", banners);
		call.ok(data);
	}

	private static void resolve(Store store, JsonObject jump) {
		String target = jump.get("target").getAsString();
		if (jump.get("style").getAsString().equals("web")) {
			target = target.startsWith("{B}") ? store.accountBase() + target.substring(3) : store.base() + target;
			jump.addProperty("target", target);
		}
	}

	/** Per local hour between from and to: [0] seen near the shop, [1] came in (members' visits). */
	static int[][] hourly(Store store, long from, long to) {
		int[] nearby = new int[24];
		int[] arrival = new int[24];
		for (JsonElement e : store.members()) {
			for (JsonElement at : e.getAsJsonObject().getAsJsonArray("visits_at")) {
				if (at.getAsLong() >= from && at.getAsLong() < to) {
					arrival[Store.hour(at.getAsLong())]++;
					nearby[Store.hour(at.getAsLong())]++;
				}
			}
		}
		// Passers-by are seen near the shop without coming in; "nearby" counts them and the visitors.
		for (JsonElement at : store.list("passersby_at")) {
			if (at.getAsLong() >= from && at.getAsLong() < to) {
				nearby[Store.hour(at.getAsLong())]++;
			}
		}
		return new int[][] {nearby, arrival};
	}

	static int count(JsonArray times, long from, long to) {
		int n = 0;
		for (JsonElement at : times) {
			if (at.getAsLong() >= from && at.getAsLong() < to) {
				n++;
			}
		}
		return n;
	}

	private static JsonArray array(int[] values) {
		JsonArray a = new JsonArray();
		for (int v : values) {
			a.add(v);
		}
		return a;
	}
}
