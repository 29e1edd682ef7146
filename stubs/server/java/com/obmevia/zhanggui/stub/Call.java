// Stand-in for the app's backend: one request and the answer to it, in the backend's envelope.
package com.obmevia.zhanggui.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Success is {"ret":0,"data":…} with 200, or 206 plus a Next-Range header for a page that has a
 * next one; an error is a status of 300 or more with {"error":{"message":…}}.
 */
public class Call {
	/** No page is longer than this, whatever Range the app asks for. */
	public static final int MAX_PAGE = 20;

	public final Store store;
	private final HttpExchange ex;
	private final Matcher path;
	private final Map<String, String> query = new LinkedHashMap<String, String>();
	private final String body;
	private final byte[] rawBody;

	Call(HttpExchange ex, Matcher path, Store store) throws IOException {
		this.ex = ex;
		this.path = path;
		this.store = store;
		this.rawBody = ex.getRequestBody().readAllBytes();
		this.body = new String(rawBody, StandardCharsets.UTF_8);
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				// The app leaves some values unencoded: decode what decodes, keep the rest.
				query.put(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
	}

	/** The path pattern's group i (for account routes 1 is sid, 2 is aid). */
	public String group(int i) {
		return path.group(i);
	}

	public String param(String key, String otherwise) {
		String v = query.get(key);
		return v == null || v.isEmpty() ? otherwise : v;
	}

	public Map<String, String> query() {
		return query;
	}

	/** The body as a JSON object; an empty object when it is none. */
	public JsonObject json() {
		try {
			JsonElement e = JsonParser.parseString(body);
			return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		} catch (RuntimeException e) {
			return new JsonObject();
		}
	}

	/** The body as sent (an uploaded file). */
	public byte[] bytes() {
		return rawBody;
	}

	public String header(String name) {
		return ex.getRequestHeaders().getFirst(name);
	}

	/** A form body (application/x-www-form-urlencoded, as loopj's RequestParams sends it): its value for key, or "". */
	public String formValue(String key) {
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && decode(pair.substring(0, eq)).equals(key)) {
				return decode(pair.substring(eq + 1));
			}
		}
		return "";
	}

	/** Rows asked for: the query's limit, else the Range header "items=0-49", capped at MAX_PAGE. */
	public int pageSize() {
		int size = MAX_PAGE;
		String range = header("Range");
		try {
			if (query.containsKey("limit")) {
				size = Integer.parseInt(query.get("limit"));
			} else if (range != null && range.startsWith("items=")) {
				String[] ends = range.substring(6).split("-");
				size = Integer.parseInt(ends[1]) - Integer.parseInt(ends[0]) + 1;
			}
		} catch (RuntimeException e) {
			// keep MAX_PAGE
		}
		return Math.max(1, Math.min(size, MAX_PAGE));
	}

	public void ok(JsonObject data) throws IOException {
		page(data, null);
	}

	/** 200, or 206 with Next-Range: next when next is not null. */
	public void page(JsonObject data, String next) throws IOException {
		JsonObject body = new JsonObject();
		body.addProperty("ret", 0);
		body.add("data", data);
		if (next != null) {
			exactHeader(ex.getResponseHeaders(), "Next-Range", next);
		}
		send(next == null ? 200 : 206, body);
	}

	/**
	 * The page of rows the query asks for (from its offset, pageSize() of them) under key in data;
	 * Next-Range is nextPath with the rest of the query and the next offset while more rows follow.
	 */
	public void page(JsonObject data, String key, List<? extends JsonElement> rows, String nextPath) throws IOException {
		int offset = Math.max(0, Integer.parseInt(param("offset", "0")));
		int size = pageSize();
		JsonArray page = new JsonArray();
		for (int i = offset; i < Math.min(offset + size, rows.size()); i++) {
			page.add(rows.get(i));
		}
		data.add(key, page);
		String next = null;
		if (offset + size < rows.size()) {
			StringBuilder q = new StringBuilder();
			for (Map.Entry<String, String> kv : query.entrySet()) {
				if (!kv.getKey().equals("offset") && !kv.getKey().equals("limit")) {
					q.append(encode(kv.getKey())).append('=').append(encode(kv.getValue())).append('&');
				}
			}
			next = nextPath + "?" + q + "offset=" + (offset + size) + "&limit=" + size;
		}
		page(data, next);
	}

	public void error(int status, String message) throws IOException {
		JsonObject error = new JsonObject();
		error.addProperty("message", message);
		JsonObject body = new JsonObject();
		body.add("error", error);
		send(status, body);
	}

	public void send(int status, JsonElement json) throws IOException {
		byte[] b = json.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	/** 200 with a file's bytes (a download, an image) and its Content-Length. */
	public void sendBytes(String contentType, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(200, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	/** 200 with a small HTML page around body. */
	public void html(String body) throws IOException {
		sendBytes("text/html; charset=utf-8",
				("<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Headers.set would send "Next-range", and the app matches "Next-Range" exactly, so the name
	 * goes into the map as is (needs --add-opens jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED).
	 */
	@SuppressWarnings("unchecked")
	public static void exactHeader(Headers headers, String name, String value) {
		try {
			Field map = Headers.class.getDeclaredField("map");
			map.setAccessible(true);
			((Map<String, List<String>>) map.get(headers)).put(name, Collections.singletonList(value));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
