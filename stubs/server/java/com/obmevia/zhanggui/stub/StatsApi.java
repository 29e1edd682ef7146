// Stand-in for the app's backend: the statistics and ranking web pages, and the 工作虫 (WorkWorm) web app.
package com.obmevia.zhanggui.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;

/**
 * The pages are small HTML documents counted from the seed each time they are asked for.
 * A page address may carry at=<epoch seconds> (the app fills {timestamp}); the page is "as of" then.
 */
public class StatsApi {
	static void register(Router router) {
		router.account("GET", "/statistic/(report|flow|member|wifi|coupon)", StatsApi::statistic);
		router.account("GET", "/ranking", StatsApi::ranking);
		router.account("GET", "/gongzuochong", StatsApi::gongzuochong);
		router.add("GET", "/worm", StatsApi::worm);
	}

	static void statistic(Call call) throws IOException {
		Store store = call.store;
		String at = call.param("at", String.valueOf(Instant.now().getEpochSecond()));
		if (!at.matches("\\d+")) {
			call.error(400, "时间戳无效: " + at);
			return;
		}
		String asOf = Store.time(Long.parseLong(at));
		long from = Store.dayStart(-1), to = Store.dayStart(0);
		StringBuilder b = new StringBuilder();
		switch (call.group(3)) {
			case "flow": {
				int[][] flow = HomeApi.hourly(store, from, to);
				b.append("<h3>客流统计</h3><p>昨日经过 ").append(sum(flow[0])).append(" 人，进店 ").append(sum(flow[1]))
						.append(" 人</p><table><tr><th>时</th><th>经过</th><th>进店</th></tr>");
				for (int h = 0; h < 24; h++) {
					if (flow[0][h] > 0) {
						b.append("<tr><td>").append(h).append("</td><td>").append(flow[0][h]).append("</td><td>")
								.append(flow[1][h]).append("</td></tr>");
					}
				}
				b.append("</table>");
				break;
			}
			case "member": {
				int female = 0, recent = 0;
				for (JsonElement e : store.members()) {
					JsonObject m = e.getAsJsonObject();
					female += m.get("gender").getAsString().equals("female") ? 1 : 0;
					recent += m.get("joined_at").getAsLong() >= Store.dayStart(-30) ? 1 : 0;
				}
				b.append("<h3>会员统计</h3><p>会员共 ").append(store.members().size()).append(" 人，女 ").append(female)
						.append(" 人，男 ").append(store.members().size() - female).append(" 人</p><p>近30天新增 ")
						.append(recent).append(" 人</p>");
				break;
			}
			case "wifi": {
				int logins = 0;
				for (JsonElement e : store.members()) {
					logins += HomeApi.count(e.getAsJsonObject().getAsJsonArray("portal_at"), from, to);
				}
				b.append("<h3>WiFi统计</h3><p>昨日认证上网 ").append(logins).append(" 人次，门户访问 ")
						.append(HomeApi.count(store.list("portal_views_at"), from, to)).append(" 次</p><ul>");
				for (JsonElement e : store.list("wifi_routers")) {
					JsonObject r = e.getAsJsonObject();
					b.append("<li>").append(r.get("name").getAsString()).append(" · ")
							.append(r.get("status").getAsString()).append("</li>");
				}
				b.append("</ul>");
				break;
			}
			case "coupon": {
				b.append("<h3>优惠券统计</h3><ul>");
				for (JsonElement e : store.list("coupons")) {
					JsonObject c = e.getAsJsonObject();
					b.append("<li>").append(c.get("name").getAsString()).append(" · 已使用 ")
							.append(c.has("used") ? c.get("used").getAsInt() : 0).append("</li>");
				}
				b.append("</ul>");
				break;
			}
			default: {
				int visits = 0;
				for (JsonElement e : store.members()) {
					visits += HomeApi.count(e.getAsJsonObject().getAsJsonArray("visits_at"), from, to);
				}
				b.append("<h3>报表统计</h3><p>昨日到店 ").append(visits).append(" 人次，会员共 ")
						.append(store.members().size()).append(" 人</p>");
			}
		}
		call.html(b.append("<p>截至 ").append(asOf).append("</p>").toString());
	}

	/** Shops by likes: the seed's ranking merchants and this shop, whose likes are the merchants that liked it. */
	static void ranking(Call call) throws IOException {
		Store store = call.store;
		int mine = OldHomeApi.myLikes(store);
		StringBuilder b = new StringBuilder("<h3>商户排行</h3><ol>");
		java.util.List<JsonObject> shops = new java.util.ArrayList<JsonObject>();
		for (JsonElement e : OldHomeApi.ranking(store).getAsJsonArray("merchants")) {
			shops.add(e.getAsJsonObject());
		}
		JsonObject me = new JsonObject();
		me.add("name", store.shop().get("name"));
		me.addProperty("likes", mine);
		shops.add(me);
		shops.sort((x, y) -> y.get("likes").getAsInt() - x.get("likes").getAsInt());
		for (JsonObject s : shops) {
			b.append("<li>").append(s.get("name").getAsString()).append(" · ").append(s.get("likes").getAsInt())
					.append(" 赞</li>");
		}
		call.html(b.append("</ol><p>我的排名 ").append(OldHomeApi.rank(store, mine)).append("</p>").toString());
	}

	/** The signed fields the 工作虫 page takes: secret = sha256(zmuid:timestamp:key). */
	static void gongzuochong(Call call) throws IOException {
		JsonObject worm = call.store.object("worm");
		String zmuid = "zm" + call.store.accountId();
		long now = Instant.now().getEpochSecond();
		JsonObject data = new JsonObject();
		data.addProperty("zmuid", zmuid);
		data.addProperty("timestamp", now);
		data.add("phone", worm.get("phone"));
		data.add("nick", worm.get("nick"));
		data.addProperty("secret", sign(zmuid, now, worm.get("key").getAsString()));
		call.ok(data);
	}

	/** The 工作虫 page: refused unless the secret signs zmuid and timestamp, and the timestamp is under 10 minutes old. */
	static void worm(Call call) throws IOException {
		JsonObject worm = call.store.object("worm");
		String zmuid = call.param("zmuid", "");
		long ts;
		try {
			ts = Long.parseLong(call.param("timestamp", ""));
		} catch (NumberFormatException e) {
			call.error(400, "缺少时间戳");
			return;
		}
		if (!sign(zmuid, ts, worm.get("key").getAsString()).equals(call.param("secret", ""))
				|| Math.abs(Instant.now().getEpochSecond() - ts) > 600) {
			call.error(403, "签名无效");
			return;
		}
		call.html("<h3>工作虫</h3><p>你好，" + call.param("nick", "") + "（" + call.param("phone", "") + "）</p>");
	}

	private static String sign(String zmuid, long timestamp, String key) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256")
					.digest((zmuid + ":" + timestamp + ":" + key).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte x : d) {
				hex.append(String.format("%02x", x));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static int sum(int[] values) {
		int n = 0;
		for (int v : values) {
			n += v;
		}
		return n;
	}
}
