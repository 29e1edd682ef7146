// Stand-in for the app's backend: the custom groups of members.
package com.obmevia.zhanggui.stub;

import static com.obmevia.zhanggui.stub.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The seed's "groups" ({id, name, memo, members: [member ids]}) as state. uri_dict.groups is
 * /oapi/shop/{sid}/groups; the app makes ".../group/{id}" of it by dropping the last character,
 * and ".../groups/{id}" is served the same. Counts are the sizes of the member lists.
 */
public class GroupsApi {
	private static final String SHOP = "/oapi/shop/([^/]+)";
	private static final String ONE = SHOP + "/groups?/(\\w+)";

	static void register(Router router) {
		router.add("GET", SHOP + "/groups", GroupsApi::list);
		router.add("POST", SHOP + "/groups", GroupsApi::create);
		router.add("PATCH", SHOP + "/groups", GroupsApi::join);
		router.add("GET", ONE, GroupsApi::detail);
		router.add("PATCH", ONE, GroupsApi::rename);
		router.add("DELETE", ONE, GroupsApi::delete);
		router.add("PATCH", ONE + "/members", GroupsApi::members);
		router.add("GET", ONE + "/id-and-pno", GroupsApi::idAndPno);
		router.account("GET", "/page/groups", GroupsApi::page);
	}

	static String groupsUri(Store store) {
		return store.base() + "/oapi/shop/" + store.shopId() + "/groups";
	}

	static String groupUri(Store store, JsonObject g) {
		return store.base() + "/oapi/shop/" + store.shopId() + "/group/" + g.get("id").getAsString();
	}

	static JsonObject find(Store store, String id) {
		return Store.find(store.list("groups"), "id", id);
	}

	static void add(JsonObject group, JsonElement mid) {
		JsonPrimitive id = new JsonPrimitive(mid.getAsInt());
		if (!group.getAsJsonArray("members").contains(id)) {
			group.getAsJsonArray("members").add(id);
		}
	}

	static void remove(JsonObject group, JsonElement mid) {
		group.getAsJsonArray("members").remove(new JsonPrimitive(mid.getAsInt()));
	}

	/** Another shop's id in the path is refused, as the account routes refuse another account. */
	private static boolean ours(Call call) throws IOException {
		if (!call.store.shopId().equals(call.group(1))) {
			call.error(404, "没有这个店铺");
			return false;
		}
		return true;
	}

	/** The group of the path, or a 404 sent. */
	private static JsonObject group(Call call) throws IOException {
		if (!ours(call)) {
			return null;
		}
		JsonObject g = find(call.store, call.group(2));
		if (g == null) {
			call.error(404, "分组不存在");
		}
		return g;
	}

	private static JsonObject row(Store store, JsonObject g) {
		JsonObject r = new JsonObject();
		r.add("id", g.get("id"));
		r.add("name", g.get("name"));
		r.add("memo", g.get("memo"));
		r.addProperty("count", g.getAsJsonArray("members").size());
		r.addProperty("uri", groupUri(store, g));
		return r;
	}

	static void list(Call call) throws IOException {
		if (!ours(call)) {
			return;
		}
		JsonArray groups = new JsonArray();
		for (JsonElement e : call.store.list("groups")) {
			groups.add(row(call.store, e.getAsJsonObject()));
		}
		JsonObject data = new JsonObject();
		data.add("groups", groups);
		call.ok(data);
	}

	/** {B}page/groups: the groups screen's list, also served as {B}events/join-in-groups; with mid, the groups that member is not in yet. */
	static void page(Call call) throws IOException {
		String mid = call.param("mid", "");
		JsonArray groups = new JsonArray();
		for (JsonElement e : call.store.list("groups")) {
			JsonObject g = e.getAsJsonObject();
			if (!mid.isEmpty() && g.getAsJsonArray("members").contains(new JsonPrimitive(Integer.parseInt(mid)))) {
				continue;
			}
			JsonObject r = new JsonObject();
			r.add("ID", g.get("id"));
			r.add("name", g.get("name"));
			r.addProperty("numberOfMembers", g.getAsJsonArray("members").size());
			r.addProperty("detailURL", groupUri(call.store, g));
			groups.add(r);
		}
		JsonObject data = new JsonObject();
		data.add("groups", groups);
		call.ok(data);
	}

	/** A blank or taken name is refused. */
	private static String badName(Store store, String name, JsonObject self) {
		if (name.trim().isEmpty()) {
			return "分组名称不能为空";
		}
		for (JsonElement e : store.list("groups")) {
			if (e != self && e.getAsJsonObject().get("name").getAsString().equals(name.trim())) {
				return "分组“" + name.trim() + "”已存在";
			}
		}
		return null;
	}

	static void create(Call call) throws IOException {
		if (!ours(call)) {
			return;
		}
		String name = text(call.json(), "name");
		String refused = badName(call.store, name, null);
		if (refused != null) {
			call.error(400, refused);
			return;
		}
		int id = 0;
		for (JsonElement e : call.store.list("groups")) {
			id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
		}
		JsonObject g = new JsonObject();
		g.addProperty("id", id + 1);
		g.addProperty("name", name.trim());
		g.addProperty("memo", "");
		g.add("members", new JsonArray());
		call.store.list("groups").add(g);
		JsonObject data = new JsonObject();
		data.add("group", row(call.store, g));
		call.ok(data);
	}

	/** {"groups": [ids], "members": [ids]}: every member joins every group. */
	static void join(Call call) throws IOException {
		if (!ours(call)) {
			return;
		}
		JsonObject body = call.json();
		List<JsonObject> groups = new ArrayList<JsonObject>();
		for (JsonElement gid : array(body, "groups")) {
			JsonObject g = find(call.store, gid.getAsString());
			if (g == null) {
				call.error(404, "分组不存在：" + gid.getAsString());
				return;
			}
			groups.add(g);
		}
		if (groups.isEmpty()) {
			call.error(400, "请选择分组");
			return;
		}
		for (JsonElement mid : array(body, "members")) {
			if (MembersApi.find(call.store, mid.getAsString()) == null) {
				call.error(404, "没有这个会员：" + mid.getAsString());
				return;
			}
		}
		for (JsonObject g : groups) {
			for (JsonElement mid : array(body, "members")) {
				add(g, new JsonPrimitive(mid.getAsInt()));
			}
		}
		call.ok(new JsonObject());
	}

	/** The group with a page of its members; Next-Range is the absolute URL of the next page. */
	static void detail(Call call) throws IOException {
		JsonObject g = group(call);
		if (g == null) {
			return;
		}
		JsonArray ids = g.getAsJsonArray("members");
		int offset = Math.max(0, Integer.parseInt(call.param("offset", "0")));
		int size = call.pageSize();
		JsonArray members = new JsonArray();
		for (int i = offset; i < Math.min(offset + size, ids.size()); i++) {
			JsonObject m = MembersApi.find(call.store, ids.get(i).getAsString());
			JsonObject r = new JsonObject();
			for (String key : new String[] {"id", "name", "phone_no", "avatar", "source"}) {
				r.add(key, m.get(key));
			}
			r.addProperty("uri", call.store.accountBase() + "/members/" + m.get("id").getAsString());
			members.add(r);
		}
		JsonObject uris = new JsonObject();
		uris.addProperty("all_of_id_and_pno", groupUri(call.store, g) + "/id-and-pno");
		JsonObject group = row(call.store, g);
		group.add("uris", uris);
		group.add("members", members);
		JsonObject data = new JsonObject();
		data.add("group", group);
		String next = offset + size < ids.size()
				? groupUri(call.store, g) + "?offset=" + (offset + size) + "&limit=" + size : null;
		call.page(data, next);
	}

	static void idAndPno(Call call) throws IOException {
		JsonObject g = group(call);
		if (g == null) {
			return;
		}
		List<JsonObject> members = new ArrayList<JsonObject>();
		for (JsonElement id : g.getAsJsonArray("members")) {
			members.add(MembersApi.find(call.store, id.getAsString()));
		}
		MembersApi.idAndPno(call, members);
	}

	static void rename(Call call) throws IOException {
		JsonObject g = group(call);
		if (g == null) {
			return;
		}
		String name = text(call.json(), "name");
		String refused = badName(call.store, name, g);
		if (refused != null) {
			call.error(400, refused);
			return;
		}
		g.addProperty("name", name.trim());
		JsonObject data = new JsonObject();
		data.add("group", row(call.store, g));
		call.ok(data);
	}

	static void delete(Call call) throws IOException {
		JsonObject g = group(call);
		if (g == null) {
			return;
		}
		call.store.list("groups").remove(g);
		call.ok(new JsonObject());
	}

	/** {"op": "remove" or "add", "members": [ids]}. */
	static void members(Call call) throws IOException {
		JsonObject g = group(call);
		if (g == null) {
			return;
		}
		JsonObject body = call.json();
		String op = text(body, "op");
		if (!op.equals("add") && !op.equals("remove")) {
			call.error(400, "op 只能是 add 或 remove");
			return;
		}
		for (JsonElement mid : array(body, "members")) {
			if (op.equals("add")) {
				add(g, new JsonPrimitive(mid.getAsInt()));
			} else {
				remove(g, new JsonPrimitive(mid.getAsInt()));
			}
		}
		call.ok(new JsonObject());
	}

	private static JsonArray array(JsonObject body, String key) {
		JsonElement e = body.get(key);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}
}
