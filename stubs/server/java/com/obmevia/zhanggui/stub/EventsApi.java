// Stand-in for the app's backend: the member event stream, the event lists of the home page and one member's timeline.
package com.obmevia.zhanggui.stub;

import static com.obmevia.zhanggui.stub.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Events are computed on every request from the seed: each member's visits_at (arrival, or a
 * return after RETURN_DAYS), portal_at and joined_at, the members' calls to the shop ("calls"),
 * the shop's calls to them ("outgoing_calls"), and the send_logs that the coupon and SMS sends
 * append to. Lists are newest first, in pages of at most Call.MAX_PAGE rows chosen by
 * offset/limit (the first page by the Range header), with an absolute Next-Range.
 */
public class EventsApi {
	/** A visit this many days or more after the one before counts as a return (type 11). */
	static final int RETURN_DAYS = 14;
	/** A member whose last visit is this many days ago or more (or never) is a loss risk. */
	static final int LOSS_DAYS = 7;

	/** Type id -> {name, class id, catalog}. Class 1 is what the member did, 2 what the shop did. */
	private static final String[][] TYPES = {null,
			{"进店", "1", "到店"}, {"上网", "1", "到店"}, {"入会", "1", "会员"}, {"来电", "1", "通话"},
			{"去电", "2", "通话"}, {"未接来电", "1", "通话"}, {"发送消息", "2", "营销"}, {"发送优惠券", "2", "营销"},
			{"群发消息", "2", "营销"}, {"群发优惠券", "2", "营销"}, {"回头客到店", "1", "到店"}};

	/**
	 * The categories a list of member events can be narrowed to (?category=): the older home page
	 * links new-member, in-shop and has-coupon; returned, loss-risk and vip are the rest of
	 * EventActivity's filter.
	 */
	static final String[] CATEGORIES = {"new-member", "in-shop", "has-coupon", "returned", "loss-risk", "vip"};

	static void register(Router router) {
		router.account("GET", "/events", EventsApi::stream);
		router.account("GET", "/events/members", EventsApi::groupSendMembers);
		router.account("GET", "/events/sends/([^/]+)", EventsApi::sendRecipients);
		router.account("GET", "/events/join-in-groups", GroupsApi::page);
	}

	private static final java.util.concurrent.atomic.AtomicInteger counter = new java.util.concurrent.atomic.AtomicInteger();

	/** One event of one member (or of one send, member null). */
	static class Event {
		final String id;
		final int type;
		final long at;
		final String desc;
		final JsonObject member;
		final JsonObject send;
		/** Order of computing: of two events in the same second, the later computed happened later. */
		final int seq = counter.incrementAndGet();

		Event(String id, int type, long at, String desc, JsonObject member, JsonObject send) {
			this.id = id;
			this.type = type;
			this.at = at;
			this.desc = desc;
			this.member = member;
			this.send = send;
		}
	}

	// ---------------------------------------------------------------- computing

	static Map<String, JsonObject> membersById(Store store) {
		Map<String, JsonObject> byId = new LinkedHashMap<String, JsonObject>();
		for (JsonElement e : store.members()) {
			byId.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
		}
		return byId;
	}

	/** Every event of the members in only (all members when null), one per member per send, newest first. */
	static List<Event> memberEvents(Store store, Set<String> only) {
		List<Event> events = new ArrayList<Event>();
		Map<String, JsonObject> byId = membersById(store);
		for (JsonObject m : byId.values()) {
			String id = m.get("id").getAsString();
			if (only != null && !only.contains(id)) {
				continue;
			}
			List<Long> visits = times(m.getAsJsonArray("visits_at"));
			visits.sort(null);
			for (int i = 0; i < visits.size(); i++) {
				long at = visits.get(i);
				long gap = i == 0 ? 0 : (at - visits.get(i - 1)) / 86400;
				if (gap >= RETURN_DAYS) {
					events.add(new Event("v" + id + "-" + i, 11, at, "时隔" + gap + "天再次到店，第" + (i + 1) + "次到店", m, null));
				} else {
					events.add(new Event("v" + id + "-" + i, 1, at, "第" + (i + 1) + "次到店", m, null));
				}
			}
			List<Long> portal = times(m.getAsJsonArray("portal_at"));
			for (int i = 0; i < portal.size(); i++) {
				events.add(new Event("p" + id + "-" + i, 2, portal.get(i), "连接店内WiFi上网", m, null));
			}
			if (m.has("joined_at")) {
				events.add(new Event("j" + id, 3, m.get("joined_at").getAsLong(), "成为本店会员", m, null));
			}
		}
		// "calls": the members' calls to the shop (also counted by MembersApi); "outgoing_calls": the shop's.
		JsonArray calls = store.list("calls");
		for (int i = 0; calls != null && i < calls.size(); i++) {
			JsonObject c = calls.get(i).getAsJsonObject();
			JsonObject m = byId.get(c.get("member").getAsString());
			if (m == null || only != null && !only.contains(m.get("id").getAsString())) {
				continue;
			}
			if (c.has("missed") && c.get("missed").getAsBoolean()) {
				events.add(new Event("c" + i, 6, c.get("at").getAsLong(), "来电未接", m, null));
			} else {
				events.add(new Event("c" + i, 4, c.get("at").getAsLong(), "顾客来电" + talk(c), m, null));
			}
		}
		JsonArray outgoing = store.list("outgoing_calls");
		for (int i = 0; outgoing != null && i < outgoing.size(); i++) {
			JsonObject c = outgoing.get(i).getAsJsonObject();
			JsonObject m = byId.get(c.get("member").getAsString());
			if (m == null || only != null && !only.contains(m.get("id").getAsString())) {
				continue;
			}
			events.add(new Event("o" + i, 5, c.get("at").getAsLong(), "致电顾客" + talk(c), m, null));
		}
		for (JsonObject log : sendLogs(store)) {
			for (JsonElement r : log.getAsJsonArray("recipients")) {
				JsonObject rec = r.getAsJsonObject();
				JsonObject m = byId.get(recipientId(rec));
				if (m == null || only != null && !only.contains(m.get("id").getAsString())) {
					continue;
				}
				String desc = sendText(log);
				if (rec.has("delivered") && !rec.get("delivered").getAsBoolean()) {
					desc += "（未送达：" + text(rec, "reason") + "）";
				}
				events.add(new Event("s" + text(log, "id") + "-" + m.get("id").getAsString(), sendType(log), sentAt(log), desc, m, log));
			}
		}
		events.sort(NEWEST_FIRST);
		return events;
	}

	/** "，通话1分15秒" for a call with its seconds, "" without. */
	static String talk(JsonObject call) {
		if (!call.has("seconds")) {
			return "";
		}
		int seconds = call.get("seconds").getAsInt();
		return "，通话" + (seconds >= 60 ? seconds / 60 + "分" : "") + seconds % 60 + "秒";
	}

	/** The member events of the members in only (all when null) plus, for all, one row per send. */
	static List<Event> listEvents(Store store, Set<String> only) {
		List<Event> events = new ArrayList<Event>();
		for (Event e : memberEvents(store, only)) {
			if (e.send == null) {
				events.add(e);
			}
		}
		if (only == null) {
			for (JsonObject log : sendLogs(store)) {
				int n = log.getAsJsonArray("recipients").size();
				events.add(new Event("s" + text(log, "id"), sendType(log), sentAt(log), sendText(log) + "，共" + n + "人", null, log));
			}
		}
		events.sort(NEWEST_FIRST);
		return events;
	}

	private static final Comparator<Event> NEWEST_FIRST = new Comparator<Event>() {
		public int compare(Event a, Event b) {
			return a.at != b.at ? Long.compare(b.at, a.at) : Integer.compare(b.seq, a.seq);
		}
	};

	/** The ids of the members of a category; null for none (all members). */
	static Set<String> filter(Store store, String filter) {
		if (filter.isEmpty()) {
			return null;
		}
		Set<String> ids = new HashSet<String>();
		if (filter.equals("vip")) {
			for (JsonElement g : store.list("groups")) {
				if (g.getAsJsonObject().get("name").getAsString().equals("VIP")) {
					for (JsonElement id : g.getAsJsonObject().getAsJsonArray("members")) {
						ids.add(id.getAsString());
					}
				}
			}
			return ids;
		}
		long lossBefore = Store.dayStart(-LOSS_DAYS);
		for (JsonElement e : store.members()) {
			JsonObject m = e.getAsJsonObject();
			List<Long> visits = times(m.getAsJsonArray("visits_at"));
			long last = visits.isEmpty() ? 0 : java.util.Collections.max(visits);
			boolean in = filter.equals("in-shop") && text(m, "in_shop").equals("1")
					|| filter.equals("new-member") && text(m, "new_member").equals("1")
					|| filter.equals("has-coupon") && text(m, "has_coupon").equals("1")
					|| filter.equals("returned") && visits.size() >= 2
					|| filter.equals("loss-risk") && last < lossBefore;
			if (in) {
				ids.add(m.get("id").getAsString());
			}
		}
		return ids;
	}

	// ---------------------------------------------------------------- routes

	/**
	 * uri_dict.events. ?mid=: that member's timeline; ?subject=nonmember: passers-by; ?view=filter:
	 * every member event in detail; otherwise the list rows of all member events and sends, or of
	 * the members of ?category=, with the URI of those members for a group send.
	 */
	static void stream(Call call) throws IOException {
		Store store = call.store;
		if (!call.param("mid", "").isEmpty()) {
			timeline(call);
			return;
		}
		String category = call.param("category", "");
		if (!category.isEmpty() && !java.util.Arrays.asList(CATEGORIES).contains(category)) {
			call.error(404, "没有这个会员类别：" + category);
			return;
		}
		JsonObject data = new JsonObject();
		List<JsonObject> rows = new ArrayList<JsonObject>();
		if (call.param("subject", "member").equals("nonmember")) {
			List<Long> seen = times(store.list("passersby_at"));
			seen.sort(Comparator.reverseOrder());
			for (long at : seen) {
				JsonObject r = new JsonObject();
				r.addProperty("avatar", "");
				r.addProperty("timestamp", at);
				r.addProperty("desc", "在店外经过，未进店");
				r.addProperty("title", "匿名顾客");
				rows.add(r);
			}
		} else if (call.param("view", "").equals("filter")) {
			data.addProperty("join_in_groups_uri", "events/join-in-groups");
			for (Event e : memberEvents(store, filter(store, category))) {
				rows.add(detailed(store, e, true));
			}
		} else {
			data.addProperty("group_send_uri", store.accountBase() + "/events/members" + (category.isEmpty() ? "" : "?category=" + category));
			for (Event e : listEvents(store, filter(store, category))) {
				rows.add(listRow(store, e));
			}
		}
		call.page(data, "events", rows, store.accountBase() + "/events");
	}

	/** Everyone a list's events are about: the members of the filter, or all members. */
	static void groupSendMembers(Call call) throws IOException {
		Store store = call.store;
		String category = call.param("category", "");
		if (!category.isEmpty() && !java.util.Arrays.asList(CATEGORIES).contains(category)) {
			call.error(404, "没有这个会员类别：" + category);
			return;
		}
		Set<String> only = filter(store, category);
		List<JsonObject> members = new ArrayList<JsonObject>();
		for (JsonObject m : membersById(store).values()) {
			if (only == null || only.contains(m.get("id").getAsString())) {
				members.add(m);
			}
		}
		MembersApi.idAndPno(call, members);
	}

	/** The recipients of one send as list rows, each opening that member's timeline. */
	static void sendRecipients(Call call) throws IOException {
		Store store = call.store;
		JsonObject log = null;
		for (JsonObject l : sendLogs(store)) {
			if (text(l, "id").equals(call.group(3))) {
				log = l;
			}
		}
		if (log == null) {
			call.error(404, "没有这次发送");
			return;
		}
		Map<String, JsonObject> byId = membersById(store);
		JsonArray rows = new JsonArray();
		for (JsonElement r : log.getAsJsonArray("recipients")) {
			JsonObject rec = r.getAsJsonObject();
			JsonObject m = byId.get(recipientId(rec));
			String state = !rec.has("delivered") || rec.get("delivered").getAsBoolean() ? "已送达"
					: "未送达：" + text(rec, "reason");
			JsonObject row;
			if (m != null) {
				row = listRow(store, new Event("", sendType(log), sentAt(log), sendText(log) + "，" + state, m, null));
			} else {
				row = listRow(store, new Event("", sendType(log), sentAt(log), state, null, null));
				row.addProperty("title", "");
				row.addProperty("mobile", text(rec, "phone_number"));
			}
			rows.add(row);
		}
		JsonObject data = new JsonObject();
		data.add("events", rows);
		call.ok(data);
	}

	/** One member's timeline: newest first, each Next-Range an older page. */
	static void timeline(Call call) throws IOException {
		Store store = call.store;
		JsonObject m = MembersApi.found(call, call.param("mid", ""));
		if (m == null) {
			return;
		}
		Set<String> only = new HashSet<String>();
		only.add(m.get("id").getAsString());
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (Event e : memberEvents(store, only)) {
			rows.add(detailed(store, e, false));
		}
		JsonObject data = new JsonObject();
		data.add("member", member(store, m));
		call.page(data, "events", rows, store.accountBase() + "/events");
	}

	// ---------------------------------------------------------------- shapes

	static String timelineUri(Store store, JsonObject m) {
		return store.accountBase() + "/events?mid=" + m.get("id").getAsString();
	}

	/** The list row of EventActivity, EventDetailActivity and EventFragment. */
	static JsonObject listRow(Store store, Event e) {
		JsonObject r = new JsonObject();
		if (e.member != null) {
			JsonObject m = e.member;
			r.add("avatar", m.get("avatar"));
			r.add("source", m.get("source"));
			r.addProperty("target_uri", timelineUri(store, m));
			r.add("mobile", m.get("phone_no"));
			r.add("title", m.get("name"));
			r.addProperty("target_segue", "member");
			r.add("in_shop", m.get("in_shop"));
			r.add("new_member", m.get("new_member"));
			r.add("has_coupon", m.get("has_coupon"));
		} else {
			boolean coupon = e.type == 8 || e.type == 10;
			r.addProperty("avatar", "");
			r.addProperty("source", coupon ? -1 : -2);
			r.addProperty("target_uri", e.send == null ? "" : store.accountBase() + "/events/sends/" + text(e.send, "id"));
			r.addProperty("mobile", "");
			r.addProperty("title", TYPES[e.type][0]);
			r.addProperty("target_segue", "send");
			r.addProperty("in_shop", 0);
			r.addProperty("new_member", 0);
		}
		r.addProperty("timestamp", e.at);
		r.addProperty("desc", e.member == null ? e.desc : TYPES[e.type][0] + "：" + e.desc);
		return r;
	}

	/** The detailed event of EventOperateActivity (with its member) and BubbleActivity (without). */
	static JsonObject detailed(Store store, Event e, boolean withMember) {
		JsonObject r = new JsonObject();
		r.addProperty("id", e.id);
		r.addProperty("time", e.at);
		r.addProperty("description", e.desc);
		r.add("catalog", named(null, TYPES[e.type][2]));
		r.add("class", named(TYPES[e.type][1], TYPES[e.type][1].equals("1") ? "顾客" : "本店"));
		r.add("subtype", named(String.valueOf(e.type), TYPES[e.type][0]));
		r.add("type", named(String.valueOf(e.type), TYPES[e.type][0]));
		if (withMember) {
			JsonObject m = member(store, e.member);
			m.addProperty("events_uri", timelineUri(store, e.member));
			m.addProperty("user_mac", "");
			r.add("member", m);
		}
		return r;
	}

	static JsonObject member(Store store, JsonObject m) {
		JsonObject r = new JsonObject();
		r.addProperty("uri", store.accountBase() + "/members/" + m.get("id").getAsString());
		r.add("phone_no", m.get("phone_no"));
		r.add("name", m.get("name"));
		r.add("id", m.get("id"));
		r.add("source", m.get("source"));
		r.add("avatar", m.get("avatar"));
		return r;
	}

	private static JsonObject named(String id, String name) {
		JsonObject o = new JsonObject();
		if (id != null) {
			o.addProperty("id", id);
		}
		o.addProperty("name", name);
		return o;
	}

	// ---------------------------------------------------------------- send logs (kept by the coupon and SMS areas)

	static List<JsonObject> sendLogs(Store store) {
		List<JsonObject> logs = new ArrayList<JsonObject>();
		JsonArray all = store.list("send_logs");
		for (int i = 0; all != null && i < all.size(); i++) {
			JsonObject log = all.get(i).getAsJsonObject();
			if (log.has("recipients") && log.get("recipients").isJsonArray()) {
				logs.add(log);
			}
		}
		return logs;
	}

	static int sendType(JsonObject log) {
		boolean coupon = text(log, "type").equals("coupon");
		boolean single = log.getAsJsonArray("recipients").size() == 1;
		return coupon ? (single ? 8 : 10) : (single ? 7 : 9);
	}

	static String sendText(JsonObject log) {
		if (text(log, "type").equals("coupon")) {
			JsonElement c = log.get("coupon");
			String name = c != null && c.isJsonObject() ? text(c.getAsJsonObject(), "name") : "";
			return "优惠券「" + name + "」";
		}
		return "短信「" + text(log, "content") + "」";
	}

	/** added_at in epoch seconds (the seed's texts are moved to seconds on load; milliseconds are scaled). */
	static long sentAt(JsonObject log) {
		JsonElement at = log.get("added_at");
		if (at == null || !at.isJsonPrimitive() || !at.getAsJsonPrimitive().isNumber()) {
			return 0;
		}
		long t = at.getAsLong();
		return t > 100000000000L ? t / 1000 : t;
	}

	static String recipientId(JsonObject rec) {
		return rec.has("member_id") ? text(rec, "member_id") : text(rec, "id");
	}

	static List<Long> times(JsonArray a) {
		List<Long> t = new ArrayList<Long>();
		for (int i = 0; a != null && i < a.size(); i++) {
			t.add(a.get(i).getAsLong());
		}
		return t;
	}
}
