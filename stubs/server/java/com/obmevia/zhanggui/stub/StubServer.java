// Stand-in for the app's backend: the HTTP server on 127.0.0.1 that answers the app's calls.
package com.obmevia.zhanggui.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Serves the paths of every *Api class from one Store loaded from stubs/server/seed.json (or the
 * file named by -Dstub.seed). Requests are handled one at a time on the server's own thread.
 */
public class StubServer {
	private final HttpServer server;
	private final Store store;
	private final Router router;

	private StubServer(HttpServer server, Store store, Router router) {
		this.server = server;
		this.store = store;
		this.router = router;
	}

	public static StubServer start(int port) throws IOException {
		Path seed = Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json"));
		Store store = Store.load(seed, "http://api.merchant.example:" + port);
		Router router = new Router(store);
		AccountApi.register(router);
		// before HomeApi: it serves page/homepage to the older home tab's host and hands the rest on
		OldHomeApi.register(router);
		HomeApi.register(router);
		PortalApi.register(router);
		DownloadApi.register(router);
		MembersApi.register(router);
		EventsApi.register(router);
		PayApi.register(router);
		GroupsApi.register(router);
		PassengerApi.register(router);
		CouponsApi.register(router);
		SmsApi.register(router);
		ShopApi.register(router);
		MoneyApi.register(router);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", router);
		server.start();
		return new StubServer(server, store, router);
	}

	public Store store() {
		return store;
	}

	/** Every request served so far, as "METHOD path?query". */
	public java.util.List<String> requests() {
		return router.requests;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		start(7023);
		System.out.println("stand-in backend on 127.0.0.1:7023");
		Thread.currentThread().join();
	}
}
