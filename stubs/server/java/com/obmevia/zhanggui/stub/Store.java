// Stand-in for the app's backend: its data, in memory, loaded from the seed file.
package com.obmevia.zhanggui.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Map;

/**
 * The seed as a JSON tree. Times in the seed are local "yyyy-MM-dd HH:mm" texts under keys named
 * "at" or ending in "_at"; loading moves them by the days from the seed's "today" to the real
 * today and turns them into epoch seconds, so "yesterday" in the seed is always yesterday.
 */
public class Store {
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	private final JsonObject seed;
	private final String base;

	private Store(JsonObject seed, String base) {
		this.seed = seed;
		this.base = base;
	}

	static Store load(Path file, String base) throws IOException {
		JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
		long days = ChronoUnit.DAYS.between(LocalDate.parse(seed.get("today").getAsString()), LocalDate.now());
		moveTimes(seed, false, days);
		return new Store(seed, base);
	}

	private static JsonElement moveTimes(JsonElement e, boolean time, long days) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet()) {
				String k = kv.getKey();
				kv.setValue(moveTimes(kv.getValue(), k.equals("at") || k.endsWith("_at"), days));
			}
		} else if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int i = 0; i < a.size(); i++) {
				a.set(i, moveTimes(a.get(i), time, days));
			}
		} else if (time && e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			LocalDateTime t = LocalDateTime.parse(e.getAsString(), TIME).plusDays(days);
			return new JsonPrimitive(t.atZone(ZoneId.systemDefault()).toEpochSecond());
		}
		return e;
	}

	/** The whole seed, for areas that need a part no accessor names. */
	public JsonObject seed() {
		return seed;
	}

	/** "http://api.merchant.example:PORT": absolute URLs handed to the app start with it. */
	public String base() {
		return base;
	}

	/** {B} without the trailing slash. */
	public String accountBase() {
		return base + "/sbe4m/merchant/" + shopId() + "/account/" + accountId();
	}

	public JsonObject account() {
		return seed.getAsJsonObject("account");
	}

	public JsonObject shop() {
		return seed.getAsJsonObject("shop");
	}

	public String accountId() {
		return account().get("id").getAsString();
	}

	public String shopId() {
		return shop().get("id").getAsString();
	}

	public JsonArray list(String key) {
		return seed.getAsJsonArray(key);
	}

	public JsonObject object(String key) {
		return seed.getAsJsonObject(key);
	}

	public JsonArray members() {
		return list("members");
	}

	/** Epoch seconds of local midnight, days after today's (negative: before). */
	public static long dayStart(int days) {
		return LocalDate.now().plusDays(days).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
	}

	/** Local hour of an epoch second. */
	public static int hour(long at) {
		return Instant.ofEpochSecond(at).atZone(ZoneId.systemDefault()).getHour();
	}

	/** An epoch second as local "yyyy-MM-dd HH:mm", the seed's form. */
	public static String time(long at) {
		return Instant.ofEpochSecond(at).atZone(ZoneId.systemDefault()).format(TIME);
	}

	/** The value of key as a string; "" when it is missing, null or not a plain value. */
	public static String text(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
	}

	/** The first object of the list whose key has the value, or null. */
	public static JsonObject find(JsonArray list, String key, String value) {
		for (JsonElement e : list) {
			if (text(e.getAsJsonObject(), key).equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}
}
