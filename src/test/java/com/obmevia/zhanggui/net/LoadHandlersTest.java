/*
 * Runs each of the four response handler classes against a local HTTP server that answers by
 * request path, and checks what each one hands to a recording LoadDatahandler. The server's
 * handler stores the last exchange and request body in static fields, so a test can inspect the
 * request after its answer has arrived. Each request goes through a fresh RequstClient, and the
 * handler class is chosen by an int kind. The test then idles the main looper until the recorder's
 * onFinish has run.
 */
package com.obmevia.zhanggui.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.stub.Call;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

/**
 * The response handlers, fed through RequstClient by a server on 127.0.0.1:7023 that the JVM
 * reaches as api.merchant.example (-Djdk.net.hosts.file).
 */
@RunWith(RobolectricTestRunner.class)
public class LoadHandlersTest {
    /**
     * ret 0 means success, so every handler is expected to pass this body on unchanged, after the
     * status code.
     */
    static final String OK = "{\"ret\":0,\"data\":{\"name\":\"掌柜\"}}";
    /**
     * A non-zero ret carries errcode and errmsg; the handlers that read ret turn these into the
     * first two fields of the recorded string.
     */
    static final String ERR = "{\"ret\":2,\"errcode\":\"40001\",\"errmsg\":\"invalid\"}";
    static final String PAGE = "{\"ret\":0,\"data\":{\"members\":[]}}";
    /**
     * Sent back as the Next-Range header of the 206 reply, and expected as the third field the
     * handlers pass on.
     */
    static final String NEXT = "http://api.merchant.example:7023/page?offset=50";
    static final String MISSING = "{\"error\":{\"message\":\"no such page\"}}";
    /**
     * The kinds are consecutive from 0, so tests can loop CACHE..MONEY or stop at NO_RET to leave
     * out the money handler.
     */
    static final int CACHE = 0, NEW_CACHE = 1, NO_RET = 2, MONEY = 3;

    /**
     * Bound once for the whole class on a fixed port, so only one such server can run on the
     * machine at a time.
     */
    static HttpServer server;
    /**
     * Both fields are volatile because the server's thread writes them and the test thread reads
     * them.
     */
    static volatile HttpExchange last;
    static volatile String lastBody;

    @BeforeClass
    public static void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 7023), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // Recorded before the reply goes out, so by the time the client sees the answer
                // these fields hold this request.
                last = ex;
                // The body is read in full so the POST test can compare the exact JSON that was
                // sent.
                lastBody = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
                String path = ex.getRequestURI().getPath();
                if (path.equals("/ok")) {
                    reply(ex, 200, OK);
                } else if (path.equals("/err")) {
                    reply(ex, 200, ERR);
                } else if (path.equals("/empty")) {
                    // A length of -1 tells HttpServer to send no body, which suits a 204.
                    ex.sendResponseHeaders(204, -1);
                    ex.close();
                } else if (path.equals("/page")) {
                    // Adds the Next-Range header to the response headers before they are sent;
                    // headers set after sendResponseHeaders would be too late.
                    Call.exactHeader(ex.getResponseHeaders(), "Next-Range", NEXT);
                    reply(ex, 206, PAGE);
                } else {
                    // Every other path gets a 404 with a JSON error body, which the error test
                    // expects back verbatim.
                    reply(ex, 404, MISSING);
                }
            }
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    static void reply(HttpExchange ex, int status, String body) throws IOException {
        // The declared length is the UTF-8 byte count, not the char count. OK contains Chinese
        // characters that take three bytes each, so a char count would cut the body short.
        byte[] b = body.getBytes("UTF-8");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    /** What the handler hands the app: "num|data|extra" or "F|error|body". */
    static class Recorder extends LoadDatahandler {
        /**
         * The last callback wins; it stays null if neither callback ran.
         */
        String result;
        boolean finished;
        /**
         * Counted rather than flagged, so that a failure reported twice shows up as 2.
         */
        int failures;

        @Override
        public void onSuccess(int num, String data, String extra) {
            result = num + "|" + data + "|" + extra;
        }

        @Override
        public void onFailure(String error, String body) {
            result = "F|" + error + "|" + body;
            failures++;
        }

        @Override
        public void onFinish() {
            finished = true;
        }
    }

    /**
     * The default branch covers MONEY and any other value.
     */
    static AsyncHttpResponseHandler handler(int kind, LoadDatahandler h) {
        switch (kind) {
        case CACHE:
            return new LoadCacheResponsehandler(h);
        case NEW_CACHE:
            return new LoadNewCacheResponsehandler(h);
        case NO_RET:
            return new LoadNewCacheResponsehandlerNoRet(h);
        default:
            return new LoadMoneyResponsehandler(h);
        }
    }

    /**
     * Polls for up to 200 × 25 ms = 5 s. It idles the main looper after each sleep so that
     * callbacks posted there can run, and it fails with "no answer" if onFinish never came.
     */
    static Recorder await(Recorder r) throws InterruptedException {
        for (int i = 0; i < 200 && !r.finished; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("no answer", r.finished);
        return r;
    }

    static String get(String path, int kind) throws InterruptedException {
        RequstClient client = new RequstClient();
        Recorder r = new Recorder();
        // getUrlNew(0) gives the base address the path is appended to.
        client.get(client.getUrlNew(0) + path, handler(kind, r));
        return await(r).result;
    }

    @Test
    public void retZeroIsPassedOnWithTheBody() throws Exception {
        for (int kind = CACHE; kind <= MONEY; kind++) {
            assertEquals("handler " + kind, "200|" + OK + "|", get("/ok", kind));
        }
    }

    @Test
    public void otherRetGivesErrcodeAndErrmsg() throws Exception {
        assertEquals("40001|invalid|", get("/err", CACHE));
        assertEquals("40001|invalid|", get("/err", NEW_CACHE));
        // NoRet does not look at ret.
        assertEquals("200|" + ERR + "|", get("/err", NO_RET));
    }

    @Test
    public void noContentGivesEmptyStrings() throws Exception {
        for (int kind = CACHE; kind <= NO_RET; kind++) {
            assertEquals("handler " + kind, "204||", get("/empty", kind));
        }
        // The money handler answers only a 200.
        assertNull(get("/empty", MONEY));
    }

    @Test
    public void partialContentHandsOnNextRange() throws Exception {
        for (int kind = CACHE; kind <= NO_RET; kind++) {
            assertEquals("handler " + kind, "206|" + PAGE + "|" + NEXT, get("/page", kind));
        }
    }

    @Test
    public void errorStatusGivesReasonAndBody() throws Exception {
        for (int kind = CACHE; kind <= NO_RET; kind++) {
            assertEquals("handler " + kind, "F|status code: 404, reason phrase: Not Found|" + MISSING, get("/nothing", kind));
        }
    }

    @Test
    public void aFailureWithoutAResponseIsReportedOnce() throws Exception {
        for (int kind = CACHE; kind <= MONEY; kind++) {
            Recorder r = new Recorder();
            // what the client hands on when no answer comes, such as a timeout
            handler(kind, r).onFailure(0, null, null, new SocketTimeoutException("timeout"));
            assertEquals("handler " + kind, 1, r.failures);
        }
    }

    @Test
    public void postjsonSendsJsonBodyAndAuthHeaders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountPreferences ap = AccountPreferences.getInstance(app);
        // The ids go into the account preferences before the client is built, and are expected
        // back as the X-Merchant-Id and X-Account-Id headers.
        ap.setSid("12");
        ap.setAid("34");
        RequstClient client = new RequstClient();
        // A page size of 50 is expected as the header Range: items=0-49, with the end inclusive:
        // items 0 through 49.
        client.setMemberAuth(50, app);
        Recorder r = new Recorder();
        client.postjson(app, client.getUrlNew(0) + "/ok", ZmHttpRequest.setLoginRequest("boss", "pw"),
                new LoadCacheResponsehandler(r));
        assertEquals("200|" + OK + "|", await(r).result);
        assertEquals("POST", last.getRequestMethod());
        assertEquals("{\"username\":\"boss\",\"password\":\"pw\"}", lastBody);
        assertEquals("application/json", last.getRequestHeaders().getFirst("Content-Type"));
        assertEquals("12", last.getRequestHeaders().getFirst("X-Merchant-Id"));
        assertEquals("34", last.getRequestHeaders().getFirst("X-Account-Id"));
        assertEquals("items=0-49", last.getRequestHeaders().getFirst("Range"));
    }
}
