// Stand-in for the money (points programme) server, RequstClient.getMoneyUrl(0): profile, tasks, orders, credits.
package com.obmevia.zhanggui.stub;

import static com.obmevia.zhanggui.stub.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Every call is a POST with its parameters in the query (the log upload and the screenshot send a
 * form) and is answered 200 with {"errorCode": "0" | n, "errorMsg": …, "data": …}; times are epoch
 * milliseconds, credits cents of a yuan. The state is the seed's "money" object: a user's credits
 * are counted from approved orders and union earnings, less the withdrawals not refused or failed.
 */
public class MoneyApi {
	static void register(Router router) {
		router.add("POST", "/user/profile", MoneyApi::profile);
		router.add("POST", "/user/profile/update", MoneyApi::updateProfile);
		router.add("POST", "/user/feedback", MoneyApi::feedback);
		router.add("POST", "/user/credits/exchange", MoneyApi::exchange);
		router.add("POST", "/user/credits/transfer", MoneyApi::transfers);
		router.add("POST", "/user/credit/union", MoneyApi::unions);
		router.add("POST", "/task/list", MoneyApi::taskList);
		router.add("POST", "/task/detail", MoneyApi::taskDetail);
		router.add("POST", "/order/list/user", MoneyApi::orderList);
		router.add("POST", "/order/create", MoneyApi::createOrder);
		router.add("POST", "/order/status/change", MoneyApi::changeStatus);
		router.add("POST", "/order/finish", MoneyApi::finish);
		router.add("POST", "/order/finish/new", MoneyApi::finishWithPicture);
		router.add("POST", "/order/pic/uploadNew", MoneyApi::uploadPicture);
		router.add("POST", "/order/log/uploadNew", MoneyApi::uploadLog);
		router.add("GET", "/money/apk/([^/]+\\.apk)", MoneyApi::apk);
		router.add("GET", "/money/(pics|uploads)/([^/]+)", MoneyApi::picture);
		router.add("GET", "/money/pages/([^/]+)", MoneyApi::page);
	}

	// ---- the user ----

	static void profile(Call call) throws IOException {
		JsonObject user = user(call, call.param("userId", ""));
		if (user == null) {
			fail(call, 1, "用户不存在");
			return;
		}
		String userId = call.param("userId", "");
		long total = earned(call, userId, 0);
		long held = 0, applying = 0;
		for (JsonObject t : rows(call, "transfers", userId)) {
			int status = t.get("status").getAsInt();
			if (status == 0 || status == 1 || status == 3) {
				held += t.get("credit").getAsLong();
			}
			if (status == 0 || status == 1) {
				applying += t.get("credit").getAsLong();
			}
		}
		JsonObject data = new JsonObject();
		data.add("name", user.get("name"));
		data.add("mobile", user.get("mobile"));
		data.add("alipay", user.get("alipay"));
		data.addProperty("availableCredit", total - held);
		data.addProperty("applyCredit", applying);
		data.addProperty("totalCredit", total);
		data.addProperty("earning", earned(call, userId, Store.dayStart(0)));
		ok(call, data);
	}

	/** One field a call; a field once bound stays as it is. */
	static void updateProfile(Call call) throws IOException {
		JsonObject user = user(call, call.param("userId", ""));
		if (user == null) {
			fail(call, 1, "用户不存在");
			return;
		}
		String[][] rules = {
				{"name", "^\\S{1,20}$", "姓名格式不正确"},
				{"mobile", "^1\\d{10}$", "手机号格式不正确"},
				{"alipay", "^(1\\d{10}|[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+)$", "支付宝账号格式不正确"}};
		for (String[] rule : rules) {
			if (!call.query().containsKey(rule[0])) {
				continue;
			}
			String value = call.query().get(rule[0]);
			if (!user.get(rule[0]).getAsString().isEmpty()) {
				fail(call, 2, "已绑定，不能修改");
			} else if (!value.matches(rule[1])) {
				fail(call, 3, rule[2]);
			} else {
				user.addProperty(rule[0], value);
				ok(call, null);
			}
			return;
		}
		fail(call, 3, "没有要保存的内容");
	}

	static void feedback(Call call) throws IOException {
		String mobile = call.param("mobile", "");
		String body = call.param("body", "");
		if (user(call, call.param("userId", "")) == null) {
			fail(call, 1, "用户不存在");
		} else if (!mobile.matches("^1\\d{10}$")) {
			fail(call, 3, "手机号格式不正确");
		} else if (body.length() < 5 || body.length() > 500) {
			fail(call, 3, "反馈内容需在5到500字之间");
		} else {
			JsonObject f = new JsonObject();
			f.addProperty("userId", call.param("userId", ""));
			f.addProperty("mobile", mobile);
			f.addProperty("body", body);
			f.addProperty("at", now() / 1000);
			money(call).getAsJsonArray("feedback").add(f);
			ok(call, null);
		}
	}

	/** Code 4 (the app then opens the profile): no Alipay account bound yet. */
	static void exchange(Call call) throws IOException {
		String userId = call.param("userId", "");
		JsonObject user = user(call, userId);
		if (user == null) {
			fail(call, 1, "用户不存在");
			return;
		}
		if (user.get("alipay").getAsString().isEmpty() || user.get("name").getAsString().isEmpty()
				|| user.get("mobile").getAsString().isEmpty()) {
			fail(call, 4, "请先绑定姓名、手机号和支付宝账号");
			return;
		}
		long credits;
		try {
			credits = Long.parseLong(call.param("credits", "0"));
		} catch (NumberFormatException e) {
			credits = 0;
		}
		long available = earned(call, userId, 0);
		for (JsonObject t : rows(call, "transfers", userId)) {
			int status = t.get("status").getAsInt();
			if (status == 0 || status == 1 || status == 3) {
				available -= t.get("credit").getAsLong();
			}
		}
		if (credits <= 0 || credits > available) {
			fail(call, 3, "可提现积分不足");
			return;
		}
		JsonObject t = new JsonObject();
		t.addProperty("userId", userId);
		t.add("alipay", user.get("alipay"));
		t.addProperty("accountName", call.param("accountName", ""));
		t.addProperty("credit", credits);
		t.addProperty("status", 0);
		t.addProperty("apply_at", now() / 1000);
		t.addProperty("op_at", now() / 1000);
		money(call).getAsJsonArray("transfers").add(t);
		ok(call, null);
	}

	/** Newest first; money equals the credits (both cents). */
	static void transfers(Call call) throws IOException {
		JsonArray data = new JsonArray();
		for (JsonObject t : newestFirst(rows(call, "transfers", call.param("userId", "")), "apply_at")) {
			JsonObject row = new JsonObject();
			row.add("alipay", t.get("alipay"));
			row.addProperty("credit", t.get("credit").getAsString());
			row.add("status", t.get("status"));
			row.add("money", t.get("credit"));
			row.addProperty("applyDate", t.get("apply_at").getAsLong() * 1000);
			row.addProperty("opDate", t.get("op_at").getAsLong() * 1000);
			data.add(row);
		}
		ok(call, data);
	}

	static void unions(Call call) throws IOException {
		JsonArray data = new JsonArray();
		for (JsonObject u : newestFirst(rows(call, "unions", call.param("userId", "")), "union_at")) {
			JsonObject row = new JsonObject();
			row.add("channelName", u.get("channelName"));
			row.add("adName", u.get("adName"));
			row.add("price", u.get("price"));
			row.addProperty("unionCreateTime", u.get("union_at").getAsLong() * 1000);
			data.add(row);
		}
		ok(call, data);
	}

	// ---- tasks and orders ----

	/** Open tasks the user holds no live order for. */
	static void taskList(Call call) throws IOException {
		String userId = call.param("userId", "");
		JsonArray data = new JsonArray();
		for (JsonElement e : money(call).getAsJsonArray("tasks")) {
			JsonObject task = e.getAsJsonObject();
			if (ended(task) || liveOrder(call, userId, text(task, "taskId")) != null) {
				continue;
			}
			JsonObject row = new JsonObject();
			row.add("taskId", task.get("taskId"));
			row.add("taskTitle", task.get("taskTitle"));
			row.add("taskType", task.get("taskType"));
			row.add("credits", task.get("credits"));
			row.addProperty("endTime", task.get("end_at").getAsLong() * 1000);
			data.add(row);
		}
		ok(call, data);
	}

	/** With an orderId: its status, the pictures handed in and a rejection's remark. */
	static void taskDetail(Call call) throws IOException {
		JsonObject task = task(call, call.param("taskId", ""));
		if (task == null) {
			fail(call, 1, "任务不存在");
			return;
		}
		JsonObject data = new JsonObject();
		data.add("title", task.get("taskTitle"));
		data.add("credits", task.get("credits"));
		data.add("description", task.get("description"));
		data.addProperty("endTime", task.get("end_at").getAsLong() * 1000);
		data.add("taskType", task.get("taskType"));
		data.add("body", task.get("body"));
		data.addProperty("url", onHost(call, text(task, "url")));
		JsonArray pics = new JsonArray();
		for (JsonElement p : task.getAsJsonArray("pics")) {
			pics.add(onHost(call, p.getAsString()));
		}
		data.add("pics", pics);
		JsonObject order = order(call, call.param("orderId", ""));
		if (order != null && text(order, "taskId").equals(text(task, "taskId"))) {
			data.addProperty("orderStatus", text(order, "status"));
			JsonArray uploaded = new JsonArray();
			for (JsonElement p : order.getAsJsonArray("pics")) {
				JsonObject pic = new JsonObject();
				pic.addProperty("url", onHost(call, p.getAsString()));
				uploaded.add(pic);
			}
			data.add("uploadedPics", uploaded);
			if (!text(order, "remark").isEmpty()) {
				data.add("remark", order.get("remark"));
			}
		}
		ok(call, data);
	}

	/**
	 * status is the tab: 1 in progress (taken or installed, task still open), 2 under review, 3
	 * approved, 4 failed (rejected, or the task ended before it was handed in). Newest first.
	 */
	static void orderList(Call call) throws IOException {
		String userId = call.param("userId", "");
		String tab = call.param("status", "");
		JsonArray data = new JsonArray();
		for (JsonObject order : newestFirst(rows(call, "orders", userId), "created_at")) {
			JsonObject task = task(call, text(order, "taskId"));
			int status = order.get("status").getAsInt();
			int check = order.get("checkStatus").getAsInt();
			boolean open = status == 0 || status == 1;
			String in = open ? (ended(task) ? "4" : "1")
					: status == 2 ? (check == 0 ? "2" : check == 1 ? "3" : "4") : "";
			if (!in.equals(tab)) {
				continue;
			}
			JsonObject row = new JsonObject();
			row.add("taskId", task.get("taskId"));
			row.add("taskTitle", task.get("taskTitle"));
			row.add("taskType", task.get("taskType"));
			row.addProperty("checkStatus", String.valueOf(check));
			row.addProperty("status", String.valueOf(status));
			row.add("orderId", order.get("orderId"));
			row.add("credits", task.get("credits"));
			row.addProperty("endTime", task.get("end_at").getAsLong() * 1000);
			if (!text(order, "remark").isEmpty()) {
				row.add("remark", order.get("remark"));
			}
			data.add(row);
		}
		ok(call, data);
	}

	/** Refused when the task has ended, today's quota is taken, or the user already holds it. */
	static void createOrder(Call call) throws IOException {
		String userId = call.param("userId", "");
		JsonObject task = task(call, call.param("taskId", ""));
		if (user(call, userId) == null) {
			fail(call, 1, "用户不存在");
			return;
		}
		if (task == null || ended(task)) {
			fail(call, 2, "任务不存在或已结束");
			return;
		}
		if (liveOrder(call, userId, text(task, "taskId")) != null) {
			fail(call, 3, "您已领取该任务");
			return;
		}
		int today = 0;
		for (JsonElement e : money(call).getAsJsonArray("orders")) {
			JsonObject o = e.getAsJsonObject();
			if (text(o, "taskId").equals(text(task, "taskId")) && o.get("created_at").getAsLong() >= Store.dayStart(0)) {
				today++;
			}
		}
		if (today >= task.get("daily_quota").getAsInt()) {
			fail(call, 2, "该任务今日份额已被抢光");
			return;
		}
		JsonObject m = money(call);
		int id = m.get("next_order").getAsInt();
		m.addProperty("next_order", id + 1);
		JsonObject order = new JsonObject();
		order.addProperty("orderId", String.valueOf(id));
		order.add("taskId", task.get("taskId"));
		order.addProperty("userId", userId);
		order.addProperty("status", 0);
		order.addProperty("checkStatus", 0);
		order.addProperty("created_at", now() / 1000);
		order.addProperty("checked_at", now() / 1000);
		order.addProperty("remark", "");
		order.addProperty("accountName", call.param("accountName", ""));
		order.addProperty("deviceId", call.param("deviceId", ""));
		order.add("log", new JsonArray());
		order.add("pics", new JsonArray());
		m.getAsJsonArray("orders").add(order);
		JsonObject data = new JsonObject();
		data.addProperty("orderId", String.valueOf(id));
		data.addProperty("endTime", task.get("end_at").getAsLong() * 1000);
		ok(call, data);
	}

	/** 3 cancels a taken order (the task is open to take again), 1 marks the app installed. */
	static void changeStatus(Call call) throws IOException {
		JsonObject order = ownOrder(call, call.param("orderId", ""));
		if (order == null) {
			return;
		}
		String to = call.param("status", "");
		int status = order.get("status").getAsInt();
		if (to.equals("3") && (status == 0 || status == 1) || to.equals("1") && status == 0) {
			order.addProperty("status", Integer.parseInt(to));
			ok(call, null);
		} else {
			fail(call, 5, "订单当前状态不能这样修改");
		}
	}

	static void finish(Call call) throws IOException {
		JsonObject order = ownOrder(call, call.param("orderId", ""));
		if (order != null && handIn(call, order)) {
			ok(call, null);
		}
	}

	/** A JPEG as the body (orderId in the query) or a form with a Base64 "file". */
	static void finishWithPicture(Call call) throws IOException {
		String orderId = call.param("orderId", call.formValue("orderId"));
		if (call.query().containsKey("userId") || !call.formValue("userId").isEmpty()) {
			JsonObject order = ownOrder(call, orderId, call.param("userId", call.formValue("userId")));
			if (order == null) {
				return;
			}
			String fileName = call.param("fileName", call.formValue("fileName"));
			if (fileName.isEmpty() || !hasBody(call)) {
				fail(call, 6, "没有收到截图");
				return;
			}
			if (handIn(call, order)) {
				order.getAsJsonArray("pics").add("/money/uploads/" + fileName);
				ok(call, null);
			}
		} else {
			fail(call, 1, "用户不存在");
		}
	}

	static void uploadPicture(Call call) throws IOException {
		String fileName = call.param("fileName", "");
		if (fileName.isEmpty() || !hasBody(call)) {
			fail(call, 6, "没有收到图片");
			return;
		}
		JsonObject data = new JsonObject();
		data.addProperty("picUrl", onHost(call, "/money/uploads/" + fileName));
		ok(call, data);
	}

	/** Hands the order in with its log: visited pages (cpc) or uploaded picture URLs. */
	static void uploadLog(Call call) throws IOException {
		JsonObject order = ownOrder(call, call.formValue("orderId"), call.formValue("userId"));
		if (order == null) {
			return;
		}
		JsonArray log;
		try {
			log = JsonParser.parseString(call.formValue("log")).getAsJsonArray();
		} catch (RuntimeException e) {
			fail(call, 6, "日志格式不正确");
			return;
		}
		if (log.isEmpty()) {
			fail(call, 6, "日志为空");
			return;
		}
		boolean pictures = !call.formValue("taskType").equals("1");
		JsonArray urls = new JsonArray();
		for (JsonElement e : log) {
			urls.add(e.getAsJsonObject().get("url").getAsString());
		}
		if (handIn(call, order)) {
			order.add(pictures ? "pics" : "log", urls);
			ok(call, null);
		}
	}

	// ---- files on the money host ----

	/** An APK-sized file of fixed bytes (the app downloads it, hands it to the installer). */
	static void apk(Call call) throws IOException {
		byte[] b = new byte[48 * 1024];
		byte[] name = call.group(1).getBytes(StandardCharsets.UTF_8);
		b[0] = 'P';
		b[1] = 'K';
		for (int i = 2; i < b.length; i++) {
			b[i] = name[i % name.length];
		}
		call.sendBytes("application/vnd.android.package-archive", b);
	}

	/** A task's example picture or a picture handed in: a tinted PNG. */
	static void picture(Call call) throws IOException {
		BufferedImage image = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((call.group(2).hashCode() & 255) / 255f, 0.35f, 0.9f)));
		g.fillRect(0, 0, 240, 320);
		g.setColor(Color.WHITE);
		g.fillRect(20, 40, 200, 160);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		call.sendBytes("image/png", out.toByteArray());
	}

	/** A task's web page, with a link to a second page so that a visit leaves more than one URL. */
	static void page(Call call) throws IOException {
		String html = "<html><head><meta charset='utf-8'></head><body><h3>任务页面 " + call.group(1)
				+ "</h3><p><a href='/money/pages/next-" + call.group(1) + "'>下一页</a></p></body></html>";
		call.sendBytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	// ---- helpers ----

	private static JsonObject money(Call call) {
		return call.store.object("money");
	}

	private static JsonObject user(Call call, String userId) {
		JsonElement u = money(call).getAsJsonObject("users").get(userId);
		return u == null ? null : u.getAsJsonObject();
	}

	private static JsonObject task(Call call, String taskId) {
		return Store.find(money(call).getAsJsonArray("tasks"), "taskId", taskId);
	}

	private static JsonObject order(Call call, String orderId) {
		return Store.find(money(call).getAsJsonArray("orders"), "orderId", orderId);
	}

	private static JsonObject ownOrder(Call call, String orderId) throws IOException {
		return ownOrder(call, orderId, call.param("userId", ""));
	}

	/** The order when it is the user's; otherwise answers the error and gives null. */
	private static JsonObject ownOrder(Call call, String orderId, String userId) throws IOException {
		JsonObject order = order(call, orderId);
		if (order == null || !text(order, "userId").equals(userId)) {
			fail(call, 1, "订单不存在");
			return null;
		}
		return order;
	}

	/** A taken or installed order of an open task goes to review; answers the error otherwise. */
	private static boolean handIn(Call call, JsonObject order) throws IOException {
		int status = order.get("status").getAsInt();
		if (status != 0 && status != 1) {
			fail(call, 5, "该订单已提交或已取消");
			return false;
		}
		if (ended(task(call, text(order, "taskId")))) {
			fail(call, 5, "任务已过期");
			return false;
		}
		order.addProperty("status", 2);
		order.addProperty("checkStatus", 0);
		order.addProperty("checked_at", now() / 1000);
		return true;
	}

	/** Taken, installed, handed in or approved: not cancelled and not rejected. */
	private static JsonObject liveOrder(Call call, String userId, String taskId) {
		for (JsonObject o : rows(call, "orders", userId)) {
			int status = o.get("status").getAsInt();
			int check = o.get("checkStatus").getAsInt();
			if (text(o, "taskId").equals(taskId) && status != 3 && !(status == 2 && check == 2)) {
				return o;
			}
		}
		return null;
	}

	/** Credits from approved orders and union earnings since the given epoch second. */
	private static long earned(Call call, String userId, long since) {
		long sum = 0;
		for (JsonObject o : rows(call, "orders", userId)) {
			if (o.get("status").getAsInt() == 2 && o.get("checkStatus").getAsInt() == 1
					&& o.get("checked_at").getAsLong() >= since) {
				sum += task(call, text(o, "taskId")).get("credits").getAsLong();
			}
		}
		for (JsonObject u : rows(call, "unions", userId)) {
			if (u.get("union_at").getAsLong() >= since) {
				sum += Math.round(u.get("price").getAsDouble() * 100);
			}
		}
		return sum;
	}

	private static List<JsonObject> rows(Call call, String key, String userId) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : money(call).getAsJsonArray(key)) {
			if (text(e.getAsJsonObject(), "userId").equals(userId)) {
				rows.add(e.getAsJsonObject());
			}
		}
		return rows;
	}

	private static List<JsonObject> newestFirst(List<JsonObject> rows, String at) {
		rows.sort((a, b) -> Long.compare(b.get(at).getAsLong(), a.get(at).getAsLong()));
		return rows;
	}

	private static boolean hasBody(Call call) {
		try {
			return Long.parseLong(call.header("Content-Length")) > 0;
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static boolean ended(JsonObject task) {
		return task.get("end_at").getAsLong() * 1000 < now();
	}

	private static long now() {
		return System.currentTimeMillis();
	}

	/** A path on the money host made absolute ("http://m.shop-service.example:PORT/…"). */
	private static String onHost(Call call, String path) {
		return path.isEmpty() || path.startsWith("http") ? path
				: call.store.base().replace("api.merchant.example", "m.shop-service.example") + path;
	}

	private static void ok(Call call, JsonElement data) throws IOException {
		JsonObject body = new JsonObject();
		body.addProperty("errorCode", "0");
		body.addProperty("errorMsg", "");
		if (data != null) {
			body.add("data", data);
		}
		call.send(200, body);
	}

	private static void fail(Call call, int code, String message) throws IOException {
		JsonObject body = new JsonObject();
		body.addProperty("errorCode", String.valueOf(code));
		body.addProperty("errorMsg", message);
		call.send(200, body);
	}
}
