// Stand-in for the app's backend: the shop's contact and brand info, the logo upload (the OSS PUT), payment notices and the message board.
package com.obmevia.zhanggui.stub;

import static com.obmevia.zhanggui.stub.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Base64;

/**
 * The contact is the seed's "shop_contact" with the slogan in vars."签名"; an upload is kept in "uploads"
 * (path to base64) and served back, so a logo URL handed to the app loads. Payment notices are
 * "payee_notices", the message board "message_board", both newest first, paged by offset with a
 * Next-Range relative to the account base.
 */
public class ShopApi {
	/** Where the OSS SDK puts a logo: the object key under the endpoint the account stores ("pkg" + name). */
	static final String UPLOADS = "/shop-logo/(.+)";

	static void register(Router router) {
		router.account("GET", "/page/shop-contact", ShopApi::contact);
		router.account("POST", "/cmd/save-shop-contact", ShopApi::save);
		router.add("PUT", UPLOADS, ShopApi::upload);
		router.add("GET", UPLOADS, ShopApi::download);
		router.account("GET", "/page/message-center/payee", ShopApi::payee);
		router.account("GET", "/page/message-board", ShopApi::board);
	}

	static void contact(Call call) throws IOException {
		JsonObject contact = call.store.object("shop_contact").deepCopy();
		contact.addProperty("sign", text(call.store.object("vars"), "签名"));
		JsonObject links = new JsonObject();
		links.addProperty("save", "cmd/save-shop-contact");
		JsonObject data = new JsonObject();
		data.add("contact", contact);
		data.add("links", links);
		call.ok(data);
	}

	/**
	 * The keys sent change (the new screen sends all six, the old one one at a time): full name 2-16
	 * characters, short name 3-8; an empty or null pic keeps the logo.
	 */
	static void save(Call call) throws IOException {
		JsonObject body = call.json();
		if (body.has("fullName") && !text(body, "fullName").matches(".{2,16}")) {
			call.error(400, "品牌全称应为2~16个字");
			return;
		}
		if (body.has("shortName") && !text(body, "shortName").matches(".{3,8}")) {
			call.error(400, "品牌简称应为3~8个字");
			return;
		}
		JsonObject contact = call.store.object("shop_contact");
		for (String key : new String[] {"fullName", "shortName", "address", "tel", "pic"}) {
			if (body.has(key) && !(key.equals("pic") && text(body, key).isEmpty())) {
				contact.addProperty(key, text(body, key));
			}
		}
		if (body.has("sign")) {
			call.store.object("vars").addProperty("签名", text(body, "sign"));
		}
		call.ok(new JsonObject());
	}

	static JsonObject uploads(Store store) {
		if (store.object("uploads") == null) {
			store.seed().add("uploads", new JsonObject());
		}
		return store.object("uploads");
	}

	/** The OSS PutObject: keeps the file under its object key. */
	static void upload(Call call) throws IOException {
		byte[] b = call.bytes();
		if (b.length == 0) {
			call.error(400, "empty object");
			return;
		}
		uploads(call.store).addProperty(call.group(1), Base64.getEncoder().encodeToString(b));
		call.sendBytes("application/xml", new byte[0]);
	}

	static void download(Call call) throws IOException {
		JsonElement b = uploads(call.store).get(call.group(1));
		if (b == null) {
			call.error(404, "NoSuchKey");
			return;
		}
		call.sendBytes("image/jpeg", Base64.getDecoder().decode(b.getAsString()));
	}

	static void payee(Call call) throws IOException {
		JsonArray rows = new JsonArray();
		for (JsonElement e : call.store.list("payee_notices")) {
			JsonObject n = e.getAsJsonObject();
			JsonObject r = new JsonObject();
			int mid = n.get("mid").getAsInt();
			r.addProperty("avatar", "");
			r.add("mid", n.get("mid"));
			r.add("title", n.get("title"));
			r.add("type", n.get("type"));
			r.add("desc", n.get("desc"));
			r.add("time", n.get("at"));
			r.addProperty("memberDetailURL", mid == 0 ? "" : call.store.accountBase() + "/members/" + mid);
			if (n.has("orderId")) {
				r.add("orderId", n.get("orderId"));
			}
			rows.add(r);
		}
		page(call, "payments", rows, "page/message-center/payee");
	}

	/** A customer is a member (mid and pno), a WeChat follower (wx_oid, nickname) or a bare device (mac). */
	static void board(Call call) throws IOException {
		JsonArray rows = new JsonArray();
		for (JsonElement e : call.store.list("message_board")) {
			JsonObject m = e.getAsJsonObject();
			JsonObject r = new JsonObject();
			r.add("_id", m.get("id"));
			r.add("sid", call.store.shop().get("id"));
			r.add("time", m.get("at"));
			r.add("msg", m.get("msg"));
			JsonObject customer = m.getAsJsonObject("customer").deepCopy();
			if (customer.has("mid")) {
				for (JsonElement mem : call.store.members()) {
					if (mem.getAsJsonObject().get("id").getAsInt() == customer.get("mid").getAsInt()) {
						customer.add("pno", mem.getAsJsonObject().get("phone_no"));
					}
				}
			}
			r.add("customer", customer);
			rows.add(r);
		}
		page(call, "messages", rows, "page/message-board");
	}

	/** Newest first; Next-Range is relative to the account base (Call.page). */
	private static void page(Call call, String key, JsonArray all, String path) throws IOException {
		java.util.List<JsonElement> rows = new java.util.ArrayList<JsonElement>();
		all.forEach(rows::add);
		rows.sort((a, b) -> Long.compare(b.getAsJsonObject().get("time").getAsLong(), a.getAsJsonObject().get("time").getAsLong()));
		call.page(new JsonObject(), key, rows, path);
	}
}
