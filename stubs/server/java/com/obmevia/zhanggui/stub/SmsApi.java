// Stand-in for the app's backend: the SMS balance, sending SMS, templates, automatic SMS and the channel send log.
package com.obmevia.zhanggui.stub;

import static com.obmevia.zhanggui.stub.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The balance is shop.sms_balance; a channel send takes recipients x fee tier from it. Sends are kept in
 * "send_logs" in CouponsApi's form ({id, type "content" or "coupon", content, coupon, target, scene, channel,
 * account, msg_cost, balance, added_at, recipients [{member_id, phone_number, delivered, reason}]}); a send's
 * delivered and failed numbers are counted from its recipients. Whether a number is reached follows the
 * seed's "sms": not a mobile number or out of service fails always, switched off fails until a resend.
 * Templates are "sms_templates", the automatic SMS "auto_sms", recharges "sms_charges".
 */
public class SmsApi {
	static void register(Router router) {
		router.account("GET", "/sms-channel-balance", SmsApi::balance);
		router.account("GET", "/page/sending-message", SmsApi::sendingPage);
		router.account("GET", "/page/sending-message/groups", CouponsApi::groups);
		router.account("POST", "/cmd/send-message", SmsApi::send);
		router.account("GET", "/msg-reports", SmsApi::reports);
		router.account("POST", "/msg-tpls/class/(create|modify|delete)", SmsApi::templateClass);
		router.account("POST", "/msg-tpls/template/(create|modify|delete)", SmsApi::template);
		router.account("GET", "/auto-sms-conf", SmsApi::autoConf);
		router.account("POST", "/auto-sms-conf", SmsApi::saveAutoConf);
		router.account("GET", "/page/channel-sms-logs", SmsApi::logs);
		router.account("GET", "/page/channel-sms-log-detail", SmsApi::detail);
		router.account("POST", "/cmd/resend-channel-sms", SmsApi::resend);
	}

	/** alert is 1 once the balance is under the shop's sms_alert_below. */
	static void balance(Call call) throws IOException {
		JsonObject shop = call.store.shop();
		int balance = shop.get("sms_balance").getAsInt();
		JsonObject sms = new JsonObject();
		sms.addProperty("balance", balance);
		sms.addProperty("alert", balance < shop.get("sms_alert_below").getAsInt() ? 1 : 0);
		JsonObject data = new JsonObject();
		data.add("sms_channel_balance", sms);
		call.ok(data);
	}

	static void sendingPage(Call call) throws IOException {
		Store store = call.store;
		JsonObject conf = store.object("sms");
		JsonObject links = new JsonObject();
		links.addProperty("groups", "page/sending-message/groups");
		links.addProperty("send", "cmd/send-message");
		JsonObject data = new JsonObject();
		data.addProperty("numberOfAllTargetMembers", store.members().size());
		data.add("smsBalance", store.shop().get("sms_balance"));
		data.add("links", links);
		data.add("maxSendingPerDayByDevice", conf.get("max_per_day_by_device"));
		data.add("maxSendingPerGroupByDevice", conf.get("max_per_group_by_device"));
		data.add("feeList", conf.get("fee_list"));
		data.add("vars", vars(store));
		call.ok(data);
	}

	/** The shop's variables for @name in a text: the account's vars and the shop contact. */
	static JsonObject vars(Store store) {
		JsonObject vars = store.object("vars").deepCopy();
		JsonObject contact = store.object("shop_contact");
		vars.add("店名全称", contact.get("fullName"));
		vars.add("店名简称", contact.get("shortName"));
		vars.add("详细地址", contact.get("address"));
		vars.add("联系电话", contact.get("tel"));
		vars.addProperty("本店主页", "http://m.shop.example/shop/" + store.shopId());
		return vars;
	}

	/**
	 * flag 2 only logs what the phone sent (no cost); everything else goes through the channel: the cost is
	 * the recipients times the fee tier of the text, refused when the balance is short.
	 */
	static void send(Call call) throws IOException {
		Store store = call.store;
		JsonObject body = call.json();
		String content = text(body, "content").trim();
		List<JsonObject> to = CouponsApi.recipients(store, body);
		boolean device = body.has("flag") && body.get("flag").getAsInt() == 2;
		if (content.isEmpty()) {
			call.error(400, "请输入消息内容");
			return;
		}
		if (to.isEmpty()) {
			call.error(400, "没有可发送的会员");
			return;
		}
		int tier = tier(store, content);
		if (!device && tier == 0) {
			call.error(400, "消息超过了通道短信的字数限制");
			return;
		}
		int cost = device ? 0 : to.size() * tier;
		JsonObject shop = store.shop();
		int balance = shop.get("sms_balance").getAsInt();
		if (cost > balance) {
			call.error(402, "短信余额不足：本次需要" + cost + "条，余额" + balance + "条");
			return;
		}
		JsonArray recipients = new JsonArray();
		for (JsonObject m : to) {
			JsonObject r = new JsonObject();
			r.add("member_id", m.get("id"));
			r.add("phone_number", m.get("phone_no"));
			recipients.add(r);
		}
		shop.addProperty("sms_balance", balance - cost);
		JsonObject log = log(store, content, text(body, "target"), device ? "device" : "sms", cost, recipients, false);
		JsonObject data = new JsonObject();
		data.addProperty("title", "发送成功");
		data.addProperty("msg", "已向" + to.size() + "位会员发送，" + delivered(log) + "位已送达，消耗短信" + cost + "条，余额"
				+ (balance - cost) + "条。");
		call.ok(data);
	}

	/** Fee tier i covers lengths feeList[i-1]+1 .. feeList[i]; 0 means too long. */
	static int tier(Store store, String content) {
		JsonArray fees = store.object("sms").getAsJsonArray("fee_list");
		for (int i = 1; i < fees.size(); i++) {
			if (content.length() > fees.get(i - 1).getAsInt() && content.length() <= fees.get(i).getAsInt()) {
				return i;
			}
		}
		return 0;
	}

	/** Records a text send, working out which recipients the carrier reaches. */
	static JsonObject log(Store store, String content, String target, String channel, int cost, JsonArray recipients,
			boolean resend) {
		JsonObject conf = store.object("sms");
		for (JsonElement e : recipients) {
			JsonObject r = e.getAsJsonObject();
			String phone = text(r, "phone_number");
			String reason = "";
			if (!phone.matches(CouponsApi.MOBILE)) {
				reason = "号码无效";
			} else if (contains(conf.getAsJsonArray("out_of_service"), phone)) {
				reason = "用户停机";
			} else if (!resend && contains(conf.getAsJsonArray("switched_off"), phone)) {
				reason = "用户关机";
			}
			r.addProperty("delivered", reason.isEmpty());
			r.addProperty("reason", reason);
		}
		JsonObject log = new JsonObject();
		log.addProperty("id", "sms-" + System.currentTimeMillis() + "-" + logs(store).size());
		log.addProperty("type", "content");
		log.addProperty("content", content);
		log.addProperty("target", target);
		log.addProperty("scene", "mass");
		log.addProperty("channel", channel);
		log.add("account", store.account().get("username"));
		log.addProperty("msg_cost", cost);
		log.add("balance", store.shop().get("sms_balance"));
		log.addProperty("added_at", Instant.now().getEpochSecond());
		log.add("recipients", recipients);
		logs(store).add(log);
		return log;
	}

	static JsonArray logs(Store store) {
		if (store.list("send_logs") == null) {
			store.seed().add("send_logs", new JsonArray());
		}
		return store.list("send_logs");
	}

	// ---- templates ----

	/** History of texts sent (newest first) and the template classes. */
	static void reports(Call call) throws IOException {
		Store store = call.store;
		List<JsonObject> sent = new ArrayList<JsonObject>();
		for (JsonElement e : logs(store)) {
			JsonObject log = e.getAsJsonObject();
			if (text(log, "type").equals("content") && text(log, "scene").equals("mass")) {
				sent.add(log);
			}
		}
		sent.sort((a, b) -> Long.compare(b.get("added_at").getAsLong(), a.get("added_at").getAsLong()));
		JsonArray history = new JsonArray();
		for (JsonObject log : sent) {
			JsonObject h = new JsonObject();
			h.add("content", log.get("content"));
			h.addProperty("time", Store.time(log.get("added_at").getAsLong()));
			history.add(h);
		}
		JsonArray classes = new JsonArray();
		for (JsonElement e : store.object("sms_templates").getAsJsonArray("classes")) {
			JsonObject c = e.getAsJsonObject();
			JsonObject row = classRow(c);
			JsonArray templates = new JsonArray();
			for (JsonElement t : c.getAsJsonArray("templates")) {
				templates.add(templateRow(t.getAsJsonObject()));
			}
			row.add("templates", templates);
			classes.add(row);
		}
		JsonObject data = new JsonObject();
		data.add("msg_history", history);
		data.add("msg_tpl_classes", classes);
		call.ok(data);
	}

	static void templateClass(Call call) throws IOException {
		JsonObject tpls = call.store.object("sms_templates");
		JsonArray classes = tpls.getAsJsonArray("classes");
		JsonObject body = call.json();
		String op = call.group(3);
		String name = text(body, "class").trim();
		JsonObject c = op.equals("create") ? null : Store.find(classes, "id", text(body, "template_class_id"));
		if (!op.equals("create") && c == null) {
			call.error(404, "没有这个模板类型");
			return;
		}
		if (!op.equals("delete") && name.isEmpty()) {
			call.error(400, "请输入模板类型");
			return;
		}
		if (c != null && c.get("reserved").getAsInt() == 1) {
			call.error(403, "系统模板类型不能修改或删除");
			return;
		}
		if (!op.equals("delete")) {
			for (JsonElement e : classes) {
				if (e != c && text(e.getAsJsonObject(), "class").equals(name)) {
					call.error(409, "模板类型「" + name + "」已存在");
					return;
				}
			}
		}
		JsonObject data = new JsonObject();
		if (op.equals("create")) {
			c = new JsonObject();
			c.addProperty("id", nextId(tpls));
			c.addProperty("class", name);
			c.addProperty("reserved", 0);
			c.add("templates", new JsonArray());
			classes.add(c);
		} else if (op.equals("modify")) {
			c.addProperty("class", name);
		} else {
			classes.remove(c);
			call.ok(data);
			return;
		}
		data.add("template_class", classRow(c));
		call.ok(data);
	}

	static void template(Call call) throws IOException {
		JsonObject tpls = call.store.object("sms_templates");
		JsonObject body = call.json();
		String op = call.group(3);
		String content = text(body, "content").trim();
		if (!op.equals("delete") && content.isEmpty()) {
			call.error(400, "请输入模板内容");
			return;
		}
		JsonObject data = new JsonObject();
		if (op.equals("create")) {
			JsonObject c = Store.find(tpls.getAsJsonArray("classes"), "id", text(body, "template_class_id"));
			if (c == null) {
				call.error(404, "没有这个模板类型");
				return;
			}
			JsonObject t = new JsonObject();
			t.addProperty("id", nextId(tpls));
			t.addProperty("content", content);
			t.addProperty("reserved", 0);
			c.getAsJsonArray("templates").add(t);
			data.add("template", templateRow(t));
			call.ok(data);
			return;
		}
		for (JsonElement e : tpls.getAsJsonArray("classes")) {
			JsonArray list = e.getAsJsonObject().getAsJsonArray("templates");
			JsonObject t = Store.find(list, "id", text(body, "template_id"));
			if (t != null) {
				if (t.get("reserved").getAsInt() == 1) {
					call.error(403, "系统模板不能修改或删除");
					return;
				}
				if (op.equals("modify")) {
					t.addProperty("content", content);
				} else {
					list.remove(t);
				}
				call.ok(data);
				return;
			}
		}
		call.error(404, "没有这个模板");
	}

	/** A template class as the app reads it, without its templates. */
	private static JsonObject classRow(JsonObject c) {
		JsonObject row = new JsonObject();
		row.add("template_class_id", c.get("id"));
		row.add("class", c.get("class"));
		row.add("reserved", c.get("reserved"));
		return row;
	}

	private static JsonObject templateRow(JsonObject t) {
		JsonObject row = new JsonObject();
		row.add("template_id", t.get("id"));
		row.add("content", t.get("content"));
		row.add("reserved", t.get("reserved"));
		return row;
	}

	private static int nextId(JsonObject tpls) {
		int id = tpls.get("next_id").getAsInt();
		tpls.addProperty("next_id", id + 1);
		return id;
	}

	// ---- automatic SMS ----

	static void autoConf(Call call) throws IOException {
		JsonObject auto = call.store.object("auto_sms");
		JsonObject configs = new JsonObject();
		for (String scene : new String[] {"visit", "exit"}) {
			JsonObject s = auto.getAsJsonObject(scene);
			JsonObject row = new JsonObject();
			row.add("status", s.get("status"));
			row.add("content", s.get("template"));
			row.add("templates", s.get("templates"));
			configs.add(scene, row);
		}
		JsonObject c = auto.getAsJsonObject("call");
		JsonObject row = new JsonObject();
		row.add("status", c.get("status"));
		row.add("content_answered", c.get("template_answered"));
		row.add("content_loss", c.get("template_loss"));
		row.add("templates_answered", c.get("templates_answered"));
		row.add("templates_loss", c.get("templates_loss"));
		configs.add("call", row);
		JsonObject data = new JsonObject();
		data.add("vars", vars(call.store));
		data.add("configs", configs);
		call.ok(data);
	}

	/** {"visit": {"status": 1}} or {"call": {"template_loss": "..."}}: a text must have no @ left. */
	static void saveAutoConf(Call call) throws IOException {
		JsonObject auto = call.store.object("auto_sms");
		JsonObject body = call.json();
		Map<JsonObject, Map.Entry<String, JsonElement>> changes = new LinkedHashMap<JsonObject, Map.Entry<String, JsonElement>>();
		for (Map.Entry<String, JsonElement> scene : body.entrySet()) {
			JsonObject s = auto.getAsJsonObject(scene.getKey());
			if (s == null || !scene.getValue().isJsonObject()) {
				call.error(400, "没有这种自动短信：" + scene.getKey());
				return;
			}
			for (Map.Entry<String, JsonElement> kv : scene.getValue().getAsJsonObject().entrySet()) {
				if (!s.has(kv.getKey())) {
					call.error(400, "不能设置" + kv.getKey());
					return;
				}
				if (kv.getKey().startsWith("template") && (kv.getValue().getAsString().trim().isEmpty()
						|| kv.getValue().getAsString().contains("@"))) {
					call.error(400, "短信内容为空或还有未替换的@变量");
					return;
				}
				changes.put(s, kv);
			}
		}
		for (Map.Entry<JsonObject, Map.Entry<String, JsonElement>> c : changes.entrySet()) {
			c.getKey().add(c.getValue().getKey(), c.getValue().getValue());
		}
		call.ok(new JsonObject());
	}

	// ---- the channel send log ----

	/** One row of the channel log: a channel send (scene mass or an automatic one) or a recharge. */
	private static List<JsonObject> channelRows(Store store) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : logs(store)) {
			JsonObject log = e.getAsJsonObject();
			if (!text(log, "channel").equals("device")) {
				rows.add(row(store, log));
			}
		}
		if (store.list("sms_charges") != null) {
			for (JsonElement e : store.list("sms_charges")) {
				JsonObject c = e.getAsJsonObject();
				JsonObject r = new JsonObject();
				r.add("_id", c.get("id"));
				r.add("shop_id", store.shop().get("id"));
				r.add("account", store.account().get("username"));
				r.add("added_at", c.get("added_at"));
				r.addProperty("scene", "charge");
				r.add("platform", c.get("platform"));
				r.add("msg_cost", c.get("amount"));
				r.add("amount", c.get("volume"));
				r.add("balance", c.get("balance"));
				rows.add(r);
			}
		}
		rows.sort((a, b) -> Long.compare(b.get("added_at").getAsLong(), a.get("added_at").getAsLong()));
		return rows;
	}

	static JsonObject row(Store store, JsonObject log) {
		JsonObject r = new JsonObject();
		int ok = delivered(log);
		r.add("_id", log.get("id"));
		r.add("shop_id", store.shop().get("id"));
		r.addProperty("account", log.has("account") ? text(log, "account") : store.account().get("username").getAsString());
		r.add("added_at", log.get("added_at"));
		r.addProperty("scene", log.has("scene") ? text(log, "scene") : "mass");
		r.addProperty("channel", "sms");
		r.addProperty("msg_type", text(log, "type").equals("coupon") ? "coupon" : "text");
		r.addProperty("content", content(log));
		r.addProperty("msg_cost", log.has("msg_cost") ? log.get("msg_cost").getAsInt() : 0);
		r.addProperty("balance", log.has("balance") ? log.get("balance").getAsInt() : 0);
		r.addProperty("succeeded_cnt", ok);
		r.addProperty("failed_cnt", log.getAsJsonArray("recipients").size() - ok);
		if (log.has("coupon") && log.get("coupon").isJsonObject()) {
			JsonObject coupon = new JsonObject();
			coupon.addProperty("id", text(log.getAsJsonObject("coupon"), "id"));
			coupon.addProperty("name", text(log.getAsJsonObject("coupon"), "name"));
			r.add("coupon", coupon);
		}
		if (log.getAsJsonArray("recipients").size() > 0) {
			r.addProperty("phone_number", text(log.getAsJsonArray("recipients").get(0).getAsJsonObject(), "phone_number"));
		}
		JsonObject links = new JsonObject();
		links.addProperty("detail_uri", "/page/channel-sms-log-detail?id=" + text(log, "id"));
		r.add("links", links);
		return r;
	}

	private static String content(JsonObject log) {
		if (text(log, "type").equals("coupon") && log.has("coupon") && log.get("coupon").isJsonObject()) {
			return "优惠券：" + text(log.getAsJsonObject("coupon"), "name");
		}
		return text(log, "content");
	}

	static int delivered(JsonObject log) {
		int n = 0;
		for (JsonElement r : log.getAsJsonArray("recipients")) {
			JsonElement d = r.getAsJsonObject().get("delivered");
			n += d != null && d.getAsBoolean() ? 1 : 0;
		}
		return n;
	}

	/** filter "", mass-text, mass-coupon, auto or charge; from and to in epoch seconds, either may be empty. */
	static void logs(Call call) throws IOException {
		String filter = call.param("filter", "");
		long from = Long.parseLong(call.param("from", "0"));
		long to = Long.parseLong(call.param("to", String.valueOf(Long.MAX_VALUE)));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject r : channelRows(call.store)) {
			String scene = text(r, "scene");
			boolean mass = scene.equals("mass");
			boolean keep = filter.isEmpty()
					|| filter.equals("mass-text") && mass && text(r, "msg_type").equals("text")
					|| filter.equals("mass-coupon") && mass && text(r, "msg_type").equals("coupon")
					|| filter.equals("charge") && scene.equals("charge")
					|| filter.equals("auto") && !mass && !scene.equals("charge");
			long at = r.get("added_at").getAsLong();
			if (keep && at >= from && at < to) {
				rows.add(r);
			}
		}
		call.page(new JsonObject(), "logs", rows, "/page/channel-sms-logs");
	}

	static JsonObject findLog(Store store, String id) {
		return Store.find(logs(store), "id", id);
	}

	static void detail(Call call) throws IOException {
		JsonObject log = findLog(call.store, call.param("id", ""));
		if (log == null) {
			call.error(404, "没有这条发送记录");
			return;
		}
		JsonObject data = row(call.store, log);
		data.addProperty("resend_id", text(log, "resend_id"));
		data.addProperty("resend_at", log.has("resend_at") ? log.get("resend_at").getAsLong() : 0);
		JsonArray succeeded = new JsonArray();
		Map<String, JsonArray> failed = new LinkedHashMap<String, JsonArray>();
		for (JsonElement e : log.getAsJsonArray("recipients")) {
			JsonObject r = e.getAsJsonObject();
			JsonObject phone = new JsonObject();
			phone.addProperty("phone_number", text(r, "phone_number"));
			if (r.get("delivered").getAsBoolean()) {
				succeeded.add(phone);
			} else {
				failed.computeIfAbsent(text(r, "reason"), k -> new JsonArray()).add(phone);
			}
		}
		JsonArray failedRows = new JsonArray();
		for (Map.Entry<String, JsonArray> f : failed.entrySet()) {
			JsonObject g = new JsonObject();
			g.addProperty("reason", f.getKey());
			g.add("targets", f.getValue());
			failedRows.add(g);
		}
		JsonObject result = new JsonObject();
		result.add("succeeded", succeeded);
		result.add("failed", failedRows);
		data.add("result", result);
		call.ok(data);
	}

	/** Sends the text again to the failed numbers, once per log, at the original's cost per number. */
	static void resend(Call call) throws IOException {
		Store store = call.store;
		JsonObject log = findLog(store, call.param("log-id", ""));
		if (log == null) {
			call.error(404, "没有这条发送记录");
			return;
		}
		if (log.has("resend_at")) {
			call.error(409, "这条记录已经重发过了");
			return;
		}
		JsonArray again = new JsonArray();
		for (JsonElement e : log.getAsJsonArray("recipients")) {
			if (!e.getAsJsonObject().get("delivered").getAsBoolean()) {
				JsonObject r = new JsonObject();
				r.add("member_id", e.getAsJsonObject().get("member_id"));
				r.add("phone_number", e.getAsJsonObject().get("phone_number"));
				again.add(r);
			}
		}
		if (again.size() == 0) {
			call.error(400, "没有发送失败的号码");
			return;
		}
		int total = log.getAsJsonArray("recipients").size();
		int cost = log.has("msg_cost") ? log.get("msg_cost").getAsInt() / total * again.size() : again.size();
		JsonObject shop = store.shop();
		int balance = shop.get("sms_balance").getAsInt();
		if (cost > balance) {
			call.error(402, "短信余额不足：本次需要" + cost + "条，余额" + balance + "条");
			return;
		}
		shop.addProperty("sms_balance", balance - cost);
		JsonObject resent = log(store, text(log, "content"), text(log, "target"), "sms", cost, again, true);
		resent.add("type", log.get("type"));
		if (log.has("coupon")) {
			resent.add("coupon", log.get("coupon"));
		}
		log.add("resend_id", resent.get("id"));
		log.add("resend_at", resent.get("added_at"));
		call.ok(new JsonObject());
	}

	private static boolean contains(JsonArray list, String value) {
		for (JsonElement e : list) {
			if (e.getAsString().equals(value)) {
				return true;
			}
		}
		return false;
	}
}
