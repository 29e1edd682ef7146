// Stand-in for the app's backend: matches a request to the route that serves it.
package com.obmevia.zhanggui.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Routes by method and path pattern; the path has "//" collapsed and no trailing "/". */
public class Router implements HttpHandler {
	/** The account base every {B} URL starts with; its groups are sid and aid. */
	public static final String ACCOUNT = "/sbe4m/merchant/([^/]+)/account/([^/]+)";

	public interface Route {
		void serve(Call call) throws IOException;
	}

	private static class Entry {
		final String method;
		final Pattern path;
		final boolean account;
		final Route route;

		Entry(String method, Pattern path, boolean account, Route route) {
			this.method = method;
			this.path = path;
			this.account = account;
			this.route = route;
		}
	}

	private final Store store;
	private final List<Entry> routes = new ArrayList<Entry>();
	/** "METHOD path?query" of every request, in order. */
	final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<String>();

	Router(Store store) {
		this.store = store;
	}

	public void add(String method, String pathRegex, Route route) {
		routes.add(new Entry(method, Pattern.compile(pathRegex), false, route));
	}

	/** A path under ACCOUNT; the call is refused unless sid and aid name the seed's shop and account. */
	public void account(String method, String subPathRegex, Route route) {
		routes.add(new Entry(method, Pattern.compile(ACCOUNT + subPathRegex), true, route));
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
			if (path.length() > 1 && path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
			requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
			boolean pathKnown = false;
			for (Entry e : routes) {
				Matcher m = e.path.matcher(path);
				if (!m.matches()) {
					continue;
				}
				pathKnown = true;
				if (!e.method.equals(ex.getRequestMethod())) {
					continue;
				}
				Call call = new Call(ex, m, store);
				if (e.account && !(store.shopId().equals(m.group(1)) && store.accountId().equals(m.group(2)))) {
					call.error(404, "没有这个账户");
					return;
				}
				e.route.serve(call);
				return;
			}
			new Call(ex, null, store).error(pathKnown ? 405 : 404, "no such path: " + ex.getRequestMethod() + " " + path);
		} catch (RuntimeException e) {
			e.printStackTrace();
			new Call(ex, null, store).error(500, String.valueOf(e));
		} finally {
			ex.close();
		}
	}
}
