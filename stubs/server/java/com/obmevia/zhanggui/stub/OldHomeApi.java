// Stand-in for the app's backend: the older home tab (likes, ranking, events, daily report), the
// ranking switch and the ad address of the settings screen.
package com.obmevia.zhanggui.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * HomePageFragment asks page/homepage of the host m.shop-service.example and reads report, events,
 * ranking and coupon; HomePageNewFragment asks the same path of another host and reads what HomeApi
 * serves. The route is registered before HomeApi's and hands every other host on to it.
 */
public class OldHomeApi {
	private static final String OLD_HOST = "m.shop-service.example";

	static void register(Router router) {
		router.account("GET", "/page/homepage", call -> {
			String host = call.header("Host");
			if (host != null && host.startsWith(OLD_HOST)) {
				homepage(call);
			} else {
				HomeApi.homepage(call);
			}
		});
		router.account("GET", "/liked-by", OldHomeApi::likedBy);
		router.account("PUT", "/liked-by/([^/]+)/like", OldHomeApi::likeBack);
		router.account("POST", "/cmd/config-shop-ranking", OldHomeApi::configRanking);
		router.account("GET", "/report/new-fans-summary", OldHomeApi::fansSummary);
		router.account("GET", "/report/coupon-summary", OldHomeApi::couponSummary);
		router.add("GET", "/sbe4m/biz-plus/get-ad-address", OldHomeApi::adAddress);
		router.add("GET", "/ad/([^/]+)", OldHomeApi::adPage);
	}

	static JsonObject ranking(Store store) {
		return store.object("ranking");
	}

	/** Likes the shop has: the merchants that liked it. */
	static int myLikes(Store store) {
		int n = 0;
		for (JsonElement e : ranking(store).getAsJsonArray("merchants")) {
			if (e.getAsJsonObject().get("liked_me").getAsBoolean()) {
				n++;
			}
		}
		return n;
	}

	/** 1 + the shops (the others and this one) with more likes than likes. */
	static int rank(Store store, int likes) {
		int rank = 1 + (myLikes(store) > likes ? 1 : 0);
		for (JsonElement e : ranking(store).getAsJsonArray("merchants")) {
			if (e.getAsJsonObject().get("likes").getAsInt() > likes) {
				rank++;
			}
		}
		return rank;
	}

	static void homepage(Call call) throws IOException {
		Store store = call.store;
		String b = store.accountBase();
		JsonObject report = new JsonObject();
		report.addProperty("new_fans_statistics", b + "/statistic/flow");
		report.addProperty("new_fans_summary", b + "/report/new-fans-summary");
		report.addProperty("coupon_statistics", b + "/statistic/coupon");
		report.addProperty("coupon_summary", b + "/report/coupon-summary");
		JsonObject events = new JsonObject();
		JsonArray items = new JsonArray();
		items.add(item("新会员", b + "/events?subject=member&category=new-member", count(store, "new_member")));
		items.add(item("在店会员", b + "/events?subject=member&category=in-shop", count(store, "in_shop")));
		items.add(item("持券会员", b + "/events?subject=member&category=has-coupon", count(store, "has_coupon")));
		events.add("items", items);
		events.addProperty("all_events_uri", b + "/events?subject=member");
		// The lists EventActivity's filter offers besides all events.
		events.addProperty("in_shop_events_uri", b + "/events?subject=member&category=in-shop");
		events.addProperty("returned_member_events_uri", b + "/events?subject=member&category=returned");
		events.addProperty("loss_risk_events_uri", b + "/events?subject=member&category=loss-risk");
		events.addProperty("vip_events_uri", b + "/events?subject=member&category=vip");
		JsonObject data = new JsonObject();
		data.add("report", report);
		data.add("events", events);
		if (ranking(store).get("enabled").getAsBoolean()) {
			int likes = myLikes(store);
			JsonObject r = new JsonObject();
			r.addProperty("title", store.shop().get("name").getAsString() + "的人气");
			r.addProperty("rank", String.valueOf(rank(store, likes)));
			r.addProperty("rank_prompt", "人气排名");
			r.addProperty("number", String.valueOf(store.members().size()));
			r.addProperty("number_prompt", "粉丝");
			r.addProperty("like_number", String.valueOf(likes));
			r.addProperty("like_prompt", "赞我的商家");
			r.addProperty("liked_by_uri", b + "/liked-by");
			r.addProperty("ranking_list_uri", b + "/ranking");
			data.add("ranking", r);
		}
		JsonObject coupon = new JsonObject();
		coupon.addProperty("intro_uri", "http://m.shop.example/help/make-coupon.html");
		coupon.addProperty("making_uri", "page/new-coupon");
		coupon.addProperty("ui", "design1");
		data.add("coupon", coupon);
		call.ok(data);
	}

	/** The merchants that liked this shop, with their rank and whether it liked them back. */
	static void likedBy(Call call) throws IOException {
		Store store = call.store;
		JsonArray merchants = new JsonArray();
		for (JsonElement e : ranking(store).getAsJsonArray("merchants")) {
			JsonObject m = e.getAsJsonObject();
			if (!m.get("liked_me").getAsBoolean()) {
				continue;
			}
			JsonObject row = new JsonObject();
			row.add("name", m.get("name"));
			row.addProperty("rank", String.valueOf(rank(store, m.get("likes").getAsInt())));
			row.addProperty("like", m.get("liked_by_me").getAsBoolean() ? 1 : 0);
			row.addProperty("like_uri", store.accountBase() + "/liked-by/" + m.get("id").getAsString() + "/like");
			merchants.add(row);
		}
		JsonObject data = new JsonObject();
		data.addProperty("total_count", merchants.size());
		data.add("merchants", merchants);
		call.ok(data);
	}

	/** A like back counts once: the merchant gains a like and is marked as liked by this shop. */
	static void likeBack(Call call) throws IOException {
		for (JsonElement e : ranking(call.store).getAsJsonArray("merchants")) {
			JsonObject m = e.getAsJsonObject();
			if (m.get("id").getAsString().equals(call.group(3))) {
				if (!m.get("liked_by_me").getAsBoolean()) {
					m.addProperty("liked_by_me", true);
					m.addProperty("likes", m.get("likes").getAsInt() + 1);
				}
				JsonObject body = new JsonObject();
				body.addProperty("errorCode", 0);
				body.addProperty("errorMsg", "");
				body.addProperty("likes", m.get("likes").getAsInt());
				call.send(200, body);
				return;
			}
		}
		call.error(404, "没有这个商家");
	}

	/** {"enabled": bool} shows or hides the shop's ranking card on the home page. */
	static void configRanking(Call call) throws IOException {
		JsonElement enabled = call.json().get("enabled");
		if (enabled == null || !enabled.isJsonPrimitive() || !enabled.getAsJsonPrimitive().isBoolean()) {
			call.error(400, "enabled 须为 true 或 false");
			return;
		}
		ranking(call.store).addProperty("enabled", enabled.getAsBoolean());
		JsonObject data = new JsonObject();
		data.add("enabled", enabled);
		call.ok(data);
	}

	/** Yesterday's report as the home tab's WebView shows it. */
	static void fansSummary(Call call) throws IOException {
		Store store = call.store;
		long from = Store.dayStart(-1), to = Store.dayStart(0);
		int visits = 0, joined = 0;
		for (JsonElement e : store.members()) {
			JsonObject m = e.getAsJsonObject();
			for (JsonElement at : m.getAsJsonArray("visits_at")) {
				if (at.getAsLong() >= from && at.getAsLong() < to) {
					visits++;
				}
			}
			long j = m.get("joined_at").getAsLong();
			if (j >= from && j < to) {
				joined++;
			}
		}
		call.html("<p>昨日到店 " + visits + " 人次，新增会员 " + joined + " 人，会员共 " + store.members().size() + " 人</p>");
	}

	/** The coupons' report as the home tab's second WebView shows it. */
	static void couponSummary(Call call) throws IOException {
		int used = 0, frozen = 0;
		for (JsonElement e : call.store.list("coupons")) {
			JsonObject c = e.getAsJsonObject();
			used += c.has("used") ? c.get("used").getAsInt() : 0;
			frozen += c.get("frozen").getAsInt();
		}
		call.html("<p>优惠券共 " + call.store.list("coupons").size() + " 种，已使用 " + used + " 张，冻结 " + frozen + " 种</p>");
	}

	/** The ad page for the device whose mac the app sends. */
	static void adAddress(Call call) throws IOException {
		String mac = call.param("mac", "");
		if (mac.isEmpty()) {
			call.error(400, "缺少设备地址");
			return;
		}
		JsonObject data = new JsonObject();
		data.addProperty("ad_url", call.store.base() + call.store.object("ad").get("page").getAsString() + "?mac=" + mac);
		call.ok(data);
	}

	static void adPage(Call call) throws IOException {
		JsonObject ad = call.store.object("ad");
		call.html("<h3>" + ad.get("title").getAsString() + "</h3><p>" + ad.get("text").getAsString() + "</p>");
	}

	private static int count(Store store, String flag) {
		int n = 0;
		for (JsonElement e : store.members()) {
			if (e.getAsJsonObject().get(flag).getAsInt() == 1) {
				n++;
			}
		}
		return n;
	}

	private static JsonObject item(String title, String uri, int value) {
		JsonObject o = new JsonObject();
		o.addProperty("title", title);
		o.addProperty("uri", uri);
		o.addProperty("value", String.valueOf(value));
		return o;
	}
}
