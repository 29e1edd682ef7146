// Stand-in for the app's backend: the member lists.
package com.obmevia.zhanggui.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Pages of at most Call.MAX_PAGE rows, chosen by offset and limit in the query (the first page by
 * the Range header). page/members hands out the next page relative to the account base, as
 * UserNewFragment joins it; uri_dict.members hands out an absolute URL, as UserFragment uses it.
 */
public class MembersApi {
	static void register(Router router) {
		router.account("GET", "/page/members", MembersApi::pageMembers);
		router.account("GET", "/members", MembersApi::members);
	}

	/** sort: default, arrival-times or latest-arrival-time; order: asc (also "") or desc. */
	static void pageMembers(Call call) throws IOException {
		List<JsonObject> rows = rows(call.store);
		String sort = call.param("sort", "default");
		if (sort.equals("arrival-times")) {
			rows.sort(Comparator.comparingInt(MembersApi::arrivals));
		} else if (sort.equals("latest-arrival-time")) {
			rows.sort(Comparator.comparingLong(MembersApi::latest));
		}
		if (call.param("order", "asc").equals("desc")) {
			Collections.reverse(rows);
		}
		JsonObject data = new JsonObject();
		data.addProperty("total_count", rows.size());
		data.add("phone_no_flag", call.store.shop().get("phone_no_flag"));
		page(call, data, rows, "/page/members");
	}

	static void members(Call call) throws IOException {
		List<JsonObject> rows = rows(call.store);
		JsonObject data = new JsonObject();
		data.addProperty("members_count", rows.size());
		data.addProperty("nonmembers_count", 0);
		data.addProperty("groups_count", call.store.list("groups").size());
		page(call, data, rows, call.store.accountBase() + "/members");
	}

	/** Adds the page of rows as data.members; Next-Range is nextPath with the query and the next offset. */
	static void page(Call call, JsonObject data, List<JsonObject> rows, String nextPath) throws IOException {
		int offset = Math.max(0, Integer.parseInt(call.param("offset", "0")));
		int size = call.pageSize();
		JsonArray page = new JsonArray();
		for (int i = offset; i < Math.min(offset + size, rows.size()); i++) {
			page.add(row(call.store, rows.get(i)));
		}
		data.add("members", page);
		String next = null;
		if (offset + size < rows.size()) {
			StringBuilder q = new StringBuilder();
			for (Map.Entry<String, String> kv : call.query().entrySet()) {
				if (!kv.getKey().equals("offset") && !kv.getKey().equals("limit")) {
					q.append(encode(kv.getKey())).append('=').append(encode(kv.getValue())).append('&');
				}
			}
			next = nextPath + "?" + q + "offset=" + (offset + size) + "&limit=" + size;
		}
		call.page(data, next);
	}

	private static List<JsonObject> rows(Store store) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement e : store.members()) {
			rows.add(e.getAsJsonObject());
		}
		return rows;
	}

	/** A member as the lists show it (BeanUtil.fillUserBean). */
	static JsonObject row(Store store, JsonObject m) {
		JsonObject r = new JsonObject();
		for (String key : new String[] {"id", "name", "phone_no", "avatar", "source", "in_shop", "new_member", "has_coupon"}) {
			r.add(key, m.get(key));
		}
		r.addProperty("uri", store.accountBase() + "/members/" + m.get("id").getAsString());
		r.addProperty("arrival_times", arrivals(m));
		r.addProperty("latest_arrival_time", latest(m));
		return r;
	}

	static int arrivals(JsonObject m) {
		return m.getAsJsonArray("visits_at").size();
	}

	/** Epoch seconds of the last visit, 0 for none. */
	static long latest(JsonObject m) {
		long last = 0;
		for (JsonElement at : m.getAsJsonArray("visits_at")) {
			last = Math.max(last, at.getAsLong());
		}
		return last;
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
