// Stand-in for the app's backend: coupons (make, edit, freeze, delete, the WiFi portal) and sending them by SMS.
package com.obmevia.zhanggui.stub;

import static com.obmevia.zhanggui.stub.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Coupons live in the seed's "coupons"; which tab one is in (expired, sold out, frozen, issuable) is
 * worked out on every call from its dates, its frozen flag and the sends. A send is recorded in
 * "send_logs" (shared with the SMS log screens): {id, type "coupon", coupon {id, name}, target,
 * recipients [{member_id, phone_number, delivered, reason}], msg_cost, added_at (epoch seconds)}; it
 * takes msg_cost from shop.sms_balance. numberOfSent counts a coupon's recipients in the logs,
 * numberOfReceived the delivered ones.
 */
public class CouponsApi {
	/** A mobile number an SMS reaches; others are logged as failed. */
	static final String MOBILE = "1[3-9][0-9]{9}";

	static void register(Router router) {
		router.account("GET", "/page/sending-coupon", CouponsApi::sendingPage);
		router.account("GET", "/page/sending-coupon/groups", CouponsApi::groups);
		router.account("POST", "/cmd/send-coupon", CouponsApi::send);
		router.account("GET", "/page/coupon-detail", CouponsApi::detail);
		router.account("GET", "/page/new-coupon", CouponsApi::newCoupon);
		router.account("POST", "/cmd/save-coupon", CouponsApi::save);
		router.account("POST", "/cmd/freeze-coupon", call -> freeze(call, 1));
		router.account("POST", "/cmd/unfreeze-coupon", call -> freeze(call, 0));
		router.account("POST", "/cmd/delete-coupon", CouponsApi::delete);
		router.account("GET", "/page/my-coupons", CouponsApi::myCoupons);
		router.account("GET", "/page/published-coupons", CouponsApi::published);
		router.account("GET", "/page/portal-candidates", CouponsApi::candidates);
		router.account("POST", "/cmd/publish-coupon", CouponsApi::publishOne);
		router.account("POST", "/cmd/publish-coupons", call -> portal(call, true));
		router.account("POST", "/cmd/unpublish-coupons", call -> portal(call, false));
	}

	// ---- state ----------------------------------------------------------------------------

	static JsonArray coupons(Store store) {
		return store.list("coupons");
	}

	/** The coupon, or null with the 404 answered. */
	static JsonObject found(Call call, String id) throws IOException {
		JsonObject c = find(call.store, id);
		if (c == null) {
			call.error(404, "优惠券不存在或已删除");
		}
		return c;
	}

	static JsonObject find(Store store, String id) {
		return Store.find(coupons(store), "id", id);
	}

	/** Recipients of a coupon in the send logs; delivered only, or all. */
	static int sent(Store store, String id, boolean deliveredOnly) {
		int n = 0;
		for (JsonElement e : store.list("send_logs")) {
			JsonObject log = e.getAsJsonObject();
			if (!"coupon".equals(text(log, "type")) || !log.has("coupon")
					|| !id.equals(text(log.getAsJsonObject("coupon"), "id"))) {
				continue;
			}
			for (JsonElement r : log.getAsJsonArray("recipients")) {
				if (!deliveredOnly || r.getAsJsonObject().get("delivered").getAsBoolean()) {
					n++;
				}
			}
		}
		return n;
	}

	/** "expired", "soldout", "frozen" or "issuable", in that order of precedence. */
	static String state(Store store, JsonObject c) {
		if ("fixed".equals(text(c, "validityClass")) && c.get("end_at").getAsLong() < Store.dayStart(0)) {
			return "expired";
		}
		int max = c.get("maxIssueVolume").getAsInt();
		if (max > 0 && sent(store, text(c, "id"), false) >= max) {
			return "soldout";
		}
		return c.get("frozen").getAsInt() == 1 ? "frozen" : "issuable";
	}

	/** A coupon as the lists show it. */
	static JsonObject row(Store store, JsonObject c) {
		String id = text(c, "id");
		JsonObject r = new JsonObject();
		r.addProperty("couponId", id);
		r.add("coverColor", c.get("coverColor"));
		r.addProperty("detailURL", store.accountBase() + "/page/coupon-detail?id=" + id);
		r.add("name", c.get("name"));
		r.add("validityClass", c.get("validityClass"));
		r.add("fixedStartDate", c.get("start_at"));
		r.add("fixedEndDate", c.get("end_at"));
		r.add("maxIssueVolume", c.get("maxIssueVolume"));
		r.addProperty("numberOfSent", sent(store, id, false));
		r.add("numberOfUsed", c.get("used"));
		r.add("relativeValidDays", c.get("relativeValidDays"));
		r.add("frozen", c.get("frozen"));
		return r;
	}

	static List<JsonObject> inState(Store store, String state) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : coupons(store)) {
			if (state.equals(state(store, e.getAsJsonObject()))) {
				rows.add(e.getAsJsonObject());
			}
		}
		return rows;
	}

	static JsonArray rows(Store store, List<JsonObject> coupons) {
		JsonArray a = new JsonArray();
		for (JsonObject c : coupons) {
			a.add(row(store, c));
		}
		return a;
	}

	static JsonObject links(String... keyValues) {
		JsonObject links = new JsonObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			links.addProperty(keyValues[i], keyValues[i + 1]);
		}
		return links;
	}

	// ---- sending ------------------------------------------------------------------------------

	static void sendingPage(Call call) throws IOException {
		Store store = call.store;
		JsonObject data = new JsonObject();
		data.add("links", links("newCoupon", "page/new-coupon", "groups", "page/sending-coupon/groups",
				"send", "cmd/send-coupon"));
		data.addProperty("numberOfAllTargetMembers", store.members().size());
		data.add("smsBalance", store.shop().get("sms_balance"));
		data.add("coupons", rows(store, inState(store, "issuable")));
		call.ok(data);
	}

	/** The groups to send to, for the coupon and the SMS screens. */
	static void groups(Call call) throws IOException {
		JsonArray groups = new JsonArray();
		for (JsonElement e : call.store.list("groups")) {
			JsonObject g = e.getAsJsonObject();
			JsonObject r = new JsonObject();
			r.add("id", g.get("id"));
			r.add("name", g.get("name"));
			r.addProperty("count", g.getAsJsonArray("members").size());
			groups.add(r);
		}
		JsonObject data = new JsonObject();
		data.add("groups", groups);
		call.ok(data);
	}

	/** The body ZmHttpRequest builds: target members / all / groups / smart, type "coupon", coupon id. */
	static void send(Call call) throws IOException {
		Store store = call.store;
		JsonObject body = call.json();
		JsonObject coupon = find(store, text(body, "coupon"));
		if (!"coupon".equals(text(body, "type")) || coupon == null) {
			call.error(404, "优惠券不存在");
			return;
		}
		if (!"issuable".equals(state(store, coupon))) {
			call.error(409, "该优惠券已冻结、领完或过期，不能发送");
			return;
		}
		List<JsonObject> to = recipients(store, body);
		if (to.isEmpty()) {
			call.error(400, "没有可发送的会员");
			return;
		}
		int max = coupon.get("maxIssueVolume").getAsInt();
		int left = max - sent(store, text(coupon, "id"), false);
		if (max > 0 && to.size() > left) {
			call.error(409, "该优惠券最多还可发送" + left + "张");
			return;
		}
		JsonObject shop = store.shop();
		int balance = shop.get("sms_balance").getAsInt();
		if (balance < to.size()) {
			call.error(402, "短信余额不足：本次需要" + to.size() + "条，余额" + balance + "条");
			return;
		}
		JsonArray recipients = new JsonArray();
		int delivered = 0;
		for (JsonObject m : to) {
			// No SMS goes out here: a recipient counts as delivered only when the number matches
			// MOBILE, whereas the backend sends each message by SMS.
			boolean ok = text(m, "phone_no").matches(MOBILE);
			JsonObject r = new JsonObject();
			r.add("member_id", m.get("id"));
			r.add("phone_number", m.get("phone_no"));
			r.addProperty("delivered", ok);
			r.addProperty("reason", ok ? "" : "号码无效");
			recipients.add(r);
			delivered += ok ? 1 : 0;
		}
		shop.addProperty("sms_balance", balance - to.size());
		JsonObject ref = new JsonObject();
		ref.addProperty("id", text(coupon, "id"));
		ref.add("name", coupon.get("name"));
		JsonObject log = new JsonObject();
		log.addProperty("id", "coupon-" + System.currentTimeMillis() + "-" + store.list("send_logs").size());
		log.addProperty("type", "coupon");
		log.add("coupon", ref);
		log.addProperty("content", "");
		log.addProperty("target", text(body, "target"));
		log.addProperty("scene", "mass");
		log.addProperty("channel", "sms");
		log.add("account", store.account().get("username"));
		log.addProperty("msg_cost", to.size());
		log.addProperty("balance", balance - to.size());
		log.addProperty("added_at", Instant.now().getEpochSecond());
		log.add("recipients", recipients);
		store.list("send_logs").add(log);

		JsonObject data = new JsonObject();
		data.addProperty("title", "发送成功");
		data.addProperty("msg", "已向" + to.size() + "位会员发送优惠券「" + text(coupon, "name") + "」，" + delivered
				+ "位已送达，消耗短信" + to.size() + "条。");
		call.ok(data);
	}

	/** Members the send reaches, each once, in member order. */
	static List<JsonObject> recipients(Store store, JsonObject body) {
		Set<String> ids = new LinkedHashSet<String>();
		String target = text(body, "target");
		if (target.equals("all")) {
			for (JsonElement m : store.members()) {
				ids.add(text(m.getAsJsonObject(), "id"));
			}
		} else if (target.equals("members") && body.has("members")) {
			for (JsonElement m : body.getAsJsonArray("members")) {
				ids.add(text(m.getAsJsonObject(), "id"));
			}
		} else if (target.equals("groups") && body.has("groups")) {
			for (JsonElement gid : body.getAsJsonArray("groups")) {
				for (JsonElement g : store.list("groups")) {
					if (text(g.getAsJsonObject(), "id").equals(gid.getAsString())) {
						for (JsonElement m : g.getAsJsonObject().getAsJsonArray("members")) {
							ids.add(m.getAsString());
						}
					}
				}
			}
		} else if (target.equals("smart")) {
			ids.addAll(smart(store, text(body, "tag"), body.has("p1") ? body.get("p1").getAsInt() : 0, text(body, "p2")));
		}
		List<JsonObject> to = new ArrayList<JsonObject>();
		for (JsonElement e : store.members()) {
			if (ids.contains(text(e.getAsJsonObject(), "id"))) {
				to.add(e.getAsJsonObject());
			}
		}
		return to;
	}

	/**
	 * The smart groups' members over the last p1 days (or weeks, months by the measure word):
	 * latest-arrival came in, new-member joined, returning-member came in more than once, lost-member
	 * did not come in.
	 */
	static Set<String> smart(Store store, String tag, int number, String measureWord) {
		int days = Math.max(1, number) * (measureWord.contains("月") ? 30 : measureWord.contains("周") ? 7 : 1);
		long from = Store.dayStart(-days);
		Set<String> ids = new LinkedHashSet<String>();
		for (JsonElement e : store.members()) {
			JsonObject m = e.getAsJsonObject();
			int visits = 0;
			for (JsonElement at : m.getAsJsonArray("visits_at")) {
				visits += at.getAsLong() >= from ? 1 : 0;
			}
			boolean in = tag.equals("new-member") ? m.get("joined_at").getAsLong() >= from
					: tag.equals("returning-member") ? visits > 1
					: tag.equals("lost-member") ? visits == 0
					: visits > 0;
			if (in) {
				ids.add(text(m, "id"));
			}
		}
		return ids;
	}

	// ---- one coupon ---------------------------------------------------------------------------

	static void detail(Call call) throws IOException {
		Store store = call.store;
		String id = call.param("id", "");
		JsonObject c = found(call, id);
		if (c == null) {
			return;
		}
		JsonObject coupon = row(store, c);
		coupon.add("hasShopHours", c.get("hasShopHours"));
		coupon.add("openingHour", c.get("openingHour"));
		coupon.add("closingHour", c.get("closingHour"));
		coupon.addProperty("numberOfReceived", sent(store, id, true));
		coupon.add("rules", c.get("rules"));
		if (c.has("goods")) {
			coupon.add("goods", c.get("goods"));
			coupon.add("goods_price", c.get("goods_price"));
		}
		JsonObject data = new JsonObject();
		data.add("coupon", coupon);
		data.add("contact", settings(store).get("contact"));
		data.add("links", links("configureContact", "page/shop-contact", "save", "cmd/save-coupon?id=" + id,
				"freeze", "cmd/freeze-coupon?id=" + id, "unfreeze", "cmd/unfreeze-coupon?id=" + id,
				"delete", "cmd/delete-coupon?id=" + id));
		call.ok(data);
	}

	static void newCoupon(Call call) throws IOException {
		JsonObject settings = settings(call.store);
		JsonObject messages = new JsonObject();
		messages.add("beforeSave", settings.get("before_save"));
		JsonObject data = new JsonObject();
		data.add("contact", settings.get("contact"));
		data.add("defaultRules", settings.get("default_rules"));
		data.add("links", links("save", "cmd/save-coupon", "configureContact", "page/shop-contact"));
		data.add("messages", messages);
		call.ok(data);
	}

	/** {"coupon": {...}} as MakeCouponBaseActivity posts it; with ?id= it edits that coupon. */
	static void save(Call call) throws IOException {
		Store store = call.store;
		JsonObject in = call.json().has("coupon") ? call.json().getAsJsonObject("coupon") : new JsonObject();
		String invalid = invalid(in);
		if (invalid != null) {
			call.error(400, invalid);
			return;
		}
		String id = call.param("id", "");
		JsonObject c;
		if (id.isEmpty()) {
			int next = 500;
			for (JsonElement e : coupons(store)) {
				next = Math.max(next, Integer.parseInt(text(e.getAsJsonObject(), "id")));
			}
			c = new JsonObject();
			c.addProperty("id", String.valueOf(next + 1));
			c.addProperty("used", 0);
			c.addProperty("frozen", 0);
			c.addProperty("portal", false);
			coupons(store).add(c);
		} else {
			c = found(call, id);
			if (c == null) {
				return;
			}
		}
		boolean fixed = "fixed".equals(text(in, "validityClass"));
		c.addProperty("name", text(in, "name").trim());
		c.addProperty("coverColor", text(in, "coverColor").isEmpty() ? "orange" : text(in, "coverColor"));
		c.addProperty("validityClass", fixed ? "fixed" : "relative");
		c.addProperty("start_at", fixed ? in.get("fixedStartDate").getAsLong() : 0);
		c.addProperty("end_at", fixed ? in.get("fixedEndDate").getAsLong() : 0);
		c.addProperty("relativeValidDays", fixed ? 0 : in.get("relativeValidDays").getAsInt());
		c.addProperty("hasShopHours", number(in, "hasShopHours"));
		c.addProperty("openingHour", text(in, "openingHour"));
		c.addProperty("closingHour", text(in, "closingHour"));
		c.addProperty("maxIssueVolume", number(in, "maxIssueVolume"));
		c.add("rules", in.getAsJsonArray("rules"));
		if (in.has("goods")) {
			c.add("goods", in.get("goods"));
			c.add("goods_price", in.get("goods_price"));
		}
		JsonObject data = new JsonObject();
		data.add("coupon", row(store, c));
		data.add("links", links("addToPortal", "cmd/publish-coupon?id=" + text(c, "id")));
		call.ok(data);
	}

	/** What the backend refuses in a saved coupon, or null. */
	static String invalid(JsonObject in) {
		if (text(in, "name").trim().isEmpty()) {
			return "优惠券名称不能为空";
		}
		if ("fixed".equals(text(in, "validityClass"))) {
			if (number(in, "fixedEndDate") <= number(in, "fixedStartDate")) {
				return "截止日期不能早于起始日期";
			}
		} else if (!"relative".equals(text(in, "validityClass")) || number(in, "relativeValidDays") < 1) {
			return "请设置有效期";
		}
		if (number(in, "hasShopHours") == 1 && text(in, "openingHour").compareTo(text(in, "closingHour")) >= 0) {
			return "起始时间要小于截止时间";
		}
		if (number(in, "maxIssueVolume") < 0) {
			return "发行量不能小于0";
		}
		if (!in.has("rules") || !in.get("rules").isJsonArray() || in.getAsJsonArray("rules").size() == 0) {
			return "请输入至少一条使用规则";
		}
		if (in.has("goods")) {
			double total = 0;
			for (JsonElement g : in.getAsJsonArray("goods")) {
				total += g.getAsJsonObject().get("price").getAsDouble();
			}
			if (in.getAsJsonArray("goods").size() == 0 || !in.has("goods_price")
					|| in.get("goods_price").getAsDouble() > total) {
				return "套餐券价格不能大于原价格之和";
			}
		}
		return null;
	}

	static void freeze(Call call, int frozen) throws IOException {
		JsonObject c = found(call, call.param("id", ""));
		if (c == null) {
			return;
		}
		c.addProperty("frozen", frozen);
		call.ok(row(call.store, c));
	}

	/** Only a coupon nobody has been sent can be deleted. */
	static void delete(Call call) throws IOException {
		String id = call.param("id", "");
		JsonObject c = found(call, id);
		if (c == null) {
			return;
		}
		if (sent(call.store, id, false) > 0) {
			call.error(409, "优惠券已发放，不能删除");
			return;
		}
		coupons(call.store).remove(c);
		call.ok(new JsonObject());
	}

	// ---- lists --------------------------------------------------------------------------------

	static void myCoupons(Call call) throws IOException {
		Store store = call.store;
		JsonObject tabs = new JsonObject();
		for (String state : new String[] {"issuable", "frozen", "soldout", "expired"}) {
			tabs.add(state, rows(store, inState(store, state)));
		}
		JsonObject data = new JsonObject();
		data.add("links", links("newCoupon", "page/new-coupon", "statistics", store.accountBase() + "/statistic/coupon",
				"publishedCoupons", "page/published-coupons?channel=portal"));
		data.add("coupons", tabs);
		call.ok(data);
	}

	static void published(Call call) throws IOException {
		Store store = call.store;
		List<JsonObject> on = new ArrayList<JsonObject>();
		for (JsonElement e : coupons(store)) {
			if (e.getAsJsonObject().get("portal").getAsBoolean()) {
				on.add(e.getAsJsonObject());
			}
		}
		JsonObject data = new JsonObject();
		data.add("links", links("candidates", "page/portal-candidates", "remove", "cmd/unpublish-coupons"));
		data.add("coupons", rows(store, on));
		call.ok(data);
	}

	/** Issuable coupons not yet on the portal. */
	static void candidates(Call call) throws IOException {
		Store store = call.store;
		List<JsonObject> off = new ArrayList<JsonObject>();
		for (JsonObject c : inState(store, "issuable")) {
			if (!c.get("portal").getAsBoolean()) {
				off.add(c);
			}
		}
		JsonObject data = new JsonObject();
		data.add("links", links("add", "cmd/publish-coupons", "newCoupon", "page/new-coupon"));
		data.add("coupons", rows(store, off));
		call.ok(data);
	}

	/** The form's id, comma-joined ids, each put on or taken off the portal. */
	static void portal(Call call, boolean on) throws IOException {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (String id : call.formValue("id").split(",")) {
			JsonObject c = find(call.store, id.trim());
			if (c == null) {
				call.error(404, "优惠券不存在或已删除：" + id);
				return;
			}
			found.add(c);
		}
		for (JsonObject c : found) {
			c.addProperty("portal", on);
		}
		call.ok(new JsonObject());
	}

	/** {"published_channel": ["portal", "cube"]} for the coupon just saved. */
	static void publishOne(Call call) throws IOException {
		JsonObject c = found(call, call.param("id", ""));
		if (c == null) {
			return;
		}
		JsonObject body = call.json();
		if (body.has("published_channel") && body.get("published_channel").toString().contains("\"portal\"")) {
			c.addProperty("portal", true);
		}
		call.ok(new JsonObject());
	}

	// ---- helpers ------------------------------------------------------------------------------

	static JsonObject settings(Store store) {
		return store.object("coupon_settings");
	}

	static long number(JsonObject o, String key) {
		try {
			return o.get(key).getAsLong();
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
