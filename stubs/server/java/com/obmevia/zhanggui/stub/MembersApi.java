// Stand-in for the app's backend: the member lists.
package com.obmevia.zhanggui.stub;

import static com.obmevia.zhanggui.stub.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Pages of at most Call.MAX_PAGE rows, chosen by offset and limit in the query (the first page by
 * the Range header). page/members hands out the next page relative to the account base, as
 * UserNewFragment joins it; uri_dict.members hands out an absolute URL, as UserFragment uses it.
 * A member's profile, its edits and its groups, the call and visit statistics of the filter
 * screen and the smart groups (page/auto-group) are kept here too; the groups themselves are
 * GroupsApi's.
 */
public class MembersApi {
	static void register(Router router) {
		router.account("GET", "/page/members", MembersApi::pageMembers);
		router.account("GET", "/members", MembersApi::members);
		router.account("GET", "/members/statistic", MembersApi::statistic);
		router.account("GET", "/members/(\\d+)", MembersApi::member);
		router.account("PATCH", "/members/(\\d+)", MembersApi::patchMember);
		router.account("GET", "/page/member-profile", MembersApi::profile);
		router.account("POST", "/cmd/edit-member", MembersApi::editMember);
		router.account("POST", "/cmd/edit-member-groups", MembersApi::editMemberGroups);
		router.account("GET", "/page/auto-group/([a-z-]+)", MembersApi::autoGroup);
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

	/** searchkey keeps the members whose name or phone number holds it. */
	static void members(Call call) throws IOException {
		List<JsonObject> rows = rows(call.store);
		String key = call.param("searchkey", "");
		rows.removeIf(m -> !text(m, "name").contains(key) && !text(m, "phone_no").contains(key));
		JsonObject data = new JsonObject();
		data.addProperty("groups_uri", GroupsApi.groupsUri(call.store));
		data.addProperty("join_in_groups_uri", "page/groups");
		data.addProperty("members_count", rows.size());
		data.addProperty("nonmembers_count", 0);
		data.addProperty("groups_count", call.store.list("groups").size());
		page(call, data, rows, call.store.accountBase() + "/members");
	}

	/** Adds the page of members, as the lists show them, as data.members (Call.page). */
	static void page(Call call, JsonObject data, List<JsonObject> members, String nextPath) throws IOException {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject m : members) {
			rows.add(row(call.store, m));
		}
		call.page(data, "members", rows, nextPath);
	}

	/** Every member with its visit and call-in counts and latest times (epoch seconds, "0" for none). */
	static void statistic(Call call) throws IOException {
		JsonArray members = new JsonArray();
		for (JsonObject m : rows(call.store)) {
			JsonObject member = new JsonObject();
			for (String key : new String[] {"id", "name", "phone_no", "avatar", "source"}) {
				member.add(key, m.get(key));
			}
			member.addProperty("uri", call.store.accountBase() + "/members/" + m.get("id").getAsString());
			List<Long> calls = calls(call.store, m);
			JsonObject statistic = new JsonObject();
			statistic.addProperty("visit_frequency", String.valueOf(arrivals(m)));
			statistic.addProperty("latest_visit", String.valueOf(latest(m)));
			statistic.addProperty("call_frequency", String.valueOf(calls.size()));
			long lastCall = calls.isEmpty() ? 0 : Collections.max(calls);
			statistic.addProperty("latest_call", String.valueOf(lastCall));
			JsonObject row = new JsonObject();
			row.add("member", member);
			row.add("statistic", statistic);
			members.add(row);
		}
		JsonObject data = new JsonObject();
		data.add("members", members);
		call.ok(data);
	}

	/** The older detail screen's member (UserDetailActivity). */
	static void member(Call call) throws IOException {
		JsonObject m = found(call, call.group(3));
		if (m == null) {
			return;
		}
		JsonObject member = new JsonObject();
		for (String key : new String[] {"id", "name", "phone_no", "avatar", "source"}) {
			member.add(key, m.get(key));
		}
		member.addProperty("wechat_nickname", text(m, "wx_nickname"));
		member.addProperty("area", text(m, "area"));
		member.addProperty("dob", text(m, "dob"));
		member.addProperty("email", text(m, "email"));
		long last = latest(m);
		member.addProperty("latest_event", last == 0 ? "" : "到店");
		member.add("groups", memberGroups(call.store, m.get("id").getAsInt(), false));
		member.addProperty("groups_uri", GroupsApi.groupsUri(call.store));
		member.addProperty("events_uri", call.store.accountBase() + "/events?mid=" + m.get("id").getAsString());
		JsonObject data = new JsonObject();
		data.add("member", member);
		call.ok(data);
	}

	/** The older screen saves name, phone_no, area, dob and email at once. */
	static void patchMember(Call call) throws IOException {
		JsonObject m = found(call, call.group(3));
		if (m == null) {
			return;
		}
		JsonObject body = call.json();
		String refused = check(body);
		if (refused != null) {
			call.error(400, refused);
			return;
		}
		for (String key : new String[] {"name", "phone_no", "area", "dob", "email"}) {
			if (body.has(key)) {
				m.add(key, body.get(key));
			}
		}
		call.ok(new JsonObject());
	}

	/** tab=info: the member; tab=groups: the groups it is in, with their quit links. */
	static void profile(Call call) throws IOException {
		String mid = call.param("mid", "");
		JsonObject m = found(call, mid);
		if (m == null) {
			return;
		}
		JsonObject data = new JsonObject();
		JsonObject links = new JsonObject();
		if (call.param("tab", "info").equals("groups")) {
			links.addProperty("join_in_groups", "page/groups?mid=" + mid);
			data.add("groups", memberGroups(call.store, m.get("id").getAsInt(), true));
		} else {
			JsonObject member = new JsonObject();
			member.add("mid", m.get("id"));
			member.add("avatar", m.get("avatar"));
			member.addProperty("title", m.get("source").getAsInt() == 2 ? "微信会员" : "手机会员");
			member.add("pno", m.get("phone_no"));
			member.addProperty("wx_nickname", text(m, "wx_nickname"));
			member.add("joined_at", m.get("joined_at"));
			member.addProperty("arrival_times", arrivals(m));
			member.addProperty("latest_arrival_time", latest(m));
			member.add("name", m.get("name"));
			member.addProperty("gender", text(m, "gender"));
			member.addProperty("dob", text(m, "dob"));
			member.addProperty("email", text(m, "email"));
			member.add("phone_no_flag", call.store.shop().get("phone_no_flag"));
			data.add("member", member);
			links.addProperty("edit", "cmd/edit-member?mid=" + mid);
		}
		data.add("links", links);
		call.ok(data);
	}

	/** One field: pno, name, gender (male or female), dob (yyyy-MM-dd) or email. */
	static void editMember(Call call) throws IOException {
		JsonObject m = found(call, call.param("mid", ""));
		if (m == null) {
			return;
		}
		JsonObject body = call.json();
		if (body.has("pno")) {
			body.add("phone_no", body.remove("pno"));
		}
		String refused = check(body);
		if (refused != null) {
			call.error(400, refused);
			return;
		}
		for (Map.Entry<String, JsonElement> kv : body.entrySet()) {
			m.add(kv.getKey(), kv.getValue());
		}
		call.ok(new JsonObject());
	}

	/** The server's own checks of an edit: a mobile number, a mail address, a known gender, a date. */
	static String check(JsonObject body) {
		String phone = body.has("phone_no") ? body.get("phone_no").getAsString() : null;
		if (phone != null && !phone.matches("1[3-9]\\d{9}")) {
			return "手机号码格式不正确";
		}
		String email = body.has("email") ? body.get("email").getAsString() : "";
		if (!email.isEmpty() && !email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
			return "邮箱格式不正确";
		}
		if (body.has("gender") && !body.get("gender").getAsString().matches("male|female")) {
			return "性别不正确";
		}
		String dob = body.has("dob") ? body.get("dob").getAsString() : "";
		if (!dob.isEmpty() && !dob.matches("\\d{4}-\\d{2}-\\d{2}")) {
			return "日期格式不正确";
		}
		return null;
	}

	/** op=join puts the member into every group of gids; op=quit takes it out of them. */
	static void editMemberGroups(Call call) throws IOException {
		JsonObject m = found(call, call.param("mid", ""));
		if (m == null) {
			return;
		}
		String op = call.param("op", "");
		List<JsonObject> groups = new ArrayList<JsonObject>();
		for (String gid : call.param("gids", "").split(",")) {
			JsonObject g = GroupsApi.find(call.store, gid.trim());
			if (g == null) {
				call.error(404, "没有这个分组：" + gid);
				return;
			}
			groups.add(g);
		}
		if (!op.equals("join") && !op.equals("quit")) {
			call.error(400, "op 只能是 join 或 quit");
			return;
		}
		for (JsonObject g : groups) {
			if (op.equals("join")) {
				GroupsApi.add(g, m.get("id"));
			} else {
				GroupsApi.remove(g, m.get("id"));
			}
		}
		call.ok(new JsonObject());
	}

	/** The groups holding the member: as the profile lists them, or as the older detail does. */
	static JsonArray memberGroups(Store store, int mid, boolean profile) {
		JsonArray out = new JsonArray();
		for (JsonElement e : store.list("groups")) {
			JsonObject g = e.getAsJsonObject();
			if (!g.getAsJsonArray("members").contains(new com.google.gson.JsonPrimitive(mid))) {
				continue;
			}
			JsonObject row = new JsonObject();
			row.add("name", g.get("name"));
			if (profile) {
				row.addProperty("count", g.getAsJsonArray("members").size());
				row.add("gid", g.get("id"));
				JsonObject links = new JsonObject();
				links.addProperty("detail", GroupsApi.groupUri(store, g));
				links.addProperty("quit", "cmd/edit-member-groups?mid=" + mid + "&op=quit&gids=" + g.get("id").getAsString());
				row.add("links", links);
			} else {
				row.add("id", g.get("id"));
			}
			out.add(row);
		}
		return out;
	}

	/**
	 * The smart groups of UserGroupActivity, computed now. p1 and p2 (day, week or month) give the
	 * window of latest-arrival, new-member, returning-member and lost-member.
	 */
	static void autoGroup(Call call) throws IOException {
		String tag = call.group(3);
		int p1 = Integer.parseInt(call.param("p1", "1"));
		String unit = call.param("p2", "week");
		long days = unit.equals("month") ? 30L * p1 : unit.equals("week") ? 7L * p1 : p1;
		long since = Store.dayStart((int) -days);
		List<JsonObject> rows = rows(call.store);
		java.util.function.Predicate<JsonObject> keep;
		switch (tag) {
		case "contacts":
			keep = m -> !text(m, "name").isEmpty();
			break;
		case "in-shop":
			keep = m -> m.get("in_shop").getAsInt() == 1;
			break;
		case "arrival-today":
			keep = m -> latest(m) >= Store.dayStart(0);
			break;
		case "latest-arrival":
			keep = m -> latest(m) >= since;
			break;
		case "new-member":
			keep = m -> m.get("joined_at").getAsLong() >= since;
			break;
		case "returning-member":
			keep = m -> arrivals(m) >= 2 && latest(m) >= since;
			break;
		case "lost-member":
			keep = m -> arrivals(m) > 0 && latest(m) < since;
			break;
		case "phone-number":
			keep = m -> m.get("source").getAsInt() == 1;
			break;
		case "wechat-fans":
			keep = m -> m.get("source").getAsInt() == 2;
			break;
		default:
			call.error(404, "没有这个智能分组：" + tag);
			return;
		}
		rows.removeIf(keep.negate());
		JsonObject data = new JsonObject();
		data.addProperty("total_count", rows.size());
		data.add("phone_no_flag", call.store.shop().get("phone_no_flag"));
		page(call, data, rows, "/page/auto-group/" + tag);
	}

	/** Answers data.members as {id, phone_no}: whom a send to a group or an event list reaches. */
	static void idAndPno(Call call, List<JsonObject> members) throws IOException {
		JsonArray rows = new JsonArray();
		for (JsonObject m : members) {
			JsonObject r = new JsonObject();
			r.add("id", m.get("id"));
			r.add("phone_no", m.get("phone_no"));
			rows.add(r);
		}
		JsonObject data = new JsonObject();
		data.add("members", rows);
		call.ok(data);
	}

	/** The member, or null with the 404 answered. */
	static JsonObject found(Call call, String id) throws IOException {
		JsonObject m = find(call.store, id);
		if (m == null) {
			call.error(404, "没有这个会员");
		}
		return m;
	}

	static JsonObject find(Store store, String id) {
		return Store.find(store.members(), "id", id);
	}

	/** Epoch seconds of the member's calls to the shop (the seed's "calls"). */
	static List<Long> calls(Store store, JsonObject m) {
		List<Long> at = new ArrayList<Long>();
		JsonArray calls = store.list("calls");
		for (int i = 0; calls != null && i < calls.size(); i++) {
			JsonObject c = calls.get(i).getAsJsonObject();
			if (c.get("member").getAsInt() == m.get("id").getAsInt()) {
				at.add(c.get("at").getAsLong());
			}
		}
		return at;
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
}
