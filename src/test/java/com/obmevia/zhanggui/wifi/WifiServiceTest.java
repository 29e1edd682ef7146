/*
 * Drives AutoWifiService through Robolectric by setting the shadow WifiManager's connection info
 * and broadcasting NETWORK_STATE_CHANGED_ACTION, then checks posted notifications and the sessions
 * recorded in the stub server's portal store. A proxy selector installed once for the class sends
 * hosts ending in .portal.example to loopback port 7023 and is restored afterwards. Before each
 * test, two hotspots are inserted into DBManager's table and the portal is marked online. Download
 * tests send a message with what 9 through the application's messenger and collect the broadcasts
 * it triggers.
 */
package com.obmevia.zhanggui.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obmevia.zhanggui.AppTest;
import com.obmevia.zhanggui.Screens;
import com.obmevia.zhanggui.application.MyPreferences;
import com.obmevia.zhanggui.application.ZGApplication;
import com.obmevia.zhanggui.ui.MainNewActivity;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * AutoWifiService as Android runs it: created, then told of network changes by broadcast, with the
 * shop's hotspots in DBManager's table and Robolectric's WifiManager for scans and connections.
 * The portal hosts answer on port 80 in the code; here a proxy route sends them to the stub server.
 */
public class WifiServiceTest extends AppTest {
    /**
     * Inserted with is_new "1"; the first test connects with its upper-case form and still expects
     * a login, so the lookup must ignore letter case.
     */
    private static final String NEW_HOTSPOT = "3c:46:d8:00:10:01";
    /**
     * Inserted with is_new "0", which is the row that the old portal's /portal_v1/webauth path
     * serves.
     */
    private static final String OLD_HOTSPOT = "3c:46:d8:00:10:02";
    private static ProxySelector systemProxies;

    private ZGApplication app;
    private WifiManager wifi;
    private NotificationManager notices;

    @BeforeClass
    public static void routePortalHostsToTheStubServer() {
        systemProxies = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return uri.getHost() != null && uri.getHost().endsWith(".portal.example")
                        ? Collections.singletonList(new Proxy(Proxy.Type.HTTP,
                                new InetSocketAddress(InetAddress.getLoopbackAddress(), 7023)))
                        : Collections.singletonList(Proxy.NO_PROXY);
            }

            // Left empty, so a failed proxy connect is neither recorded nor retried, and the
            // request's own exception is what surfaces.
            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    @AfterClass
    public static void restoreProxies() {
        ProxySelector.setDefault(systemProxies);
    }

    @Before
    public void shopHotspots() {
        // Fetched fresh each test because Robolectric gives every test a new application and
        // system services.
        app = (ZGApplication) RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The SSIDs differ only by the -2F suffix, so matching in these tests rests on the BSSID.
        new DBManager(app).insertData(Arrays.asList(hotspot("悦来茶馆", NEW_HOTSPOT, "1"),
                hotspot("悦来茶馆-2F", OLD_HOTSPOT, "0")));
        // Reset to true because the second test switches it off and the store is reached through
        // the static server.
        portal().addProperty("online", true);
    }

    @Test
    public void joiningTheShopsNewHotspotLogsInToItsPortalAndNotifies() throws Exception {
        // create() runs only onCreate; the connection broadcast that follows is what reaches the
        // service.
        Robolectric.buildService(AutoWifiService.class).create();
        connectTo(NEW_HOTSPOT.toUpperCase());
        // Awaited rather than checked at once, since the login completes on a thread of its own.
        assertTrue(Screens.await(() -> shadowOf(notices).size() == 1));
        Notification n = shadowOf(notices).getAllNotifications().get(0);
        assertEquals("您已经自动连接WIFI", shadowOf(n).getContentText().toString());
        assertEquals(MainNewActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // The last entry is taken because sessions from earlier tests may still be in the list.
        JsonObject session = sessions().get(sessions().size() - 1).getAsJsonObject();
        assertEquals("new", session.get("portal").getAsString());
        assertEquals(60, session.get("minutes").getAsInt());
    }

    @Test
    public void anOldHotspotUsesTheOldPortalWhichRetriesUntilItAnswers() throws Exception {
        // With the portal offline, the first webauth request is refused.
        portal().addProperty("online", false);
        int before = sessions().size();
        Robolectric.buildService(AutoWifiService.class).create();
        connectTo(OLD_HOTSPOT);
        // Waits until the stub server has seen the old portal path, then sleeps 300 ms and idles
        // the looper so that any notification would already have posted.
        assertTrue(Screens.await(() -> server.requests().stream().anyMatch(r -> r.contains("/portal_v1/webauth"))));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(0, shadowOf(notices).size());
        // The session count is unchanged, so a refused login records nothing.
        assertEquals(before, sessions().size());

        // The thread tries again 5 s after the refusal.
        portal().addProperty("online", true);
        boolean notified = false;
        // 80 passes of 100 ms give an 8 s budget, which covers the 5 s retry with margin; each
        // pass idles the main looper so that posted work runs.
        for (int i = 0; i < 80 && !notified; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            notified = shadowOf(notices).size() == 1;
        }
        assertTrue(notified);
        assertEquals("old", sessions().get(sessions().size() - 1).getAsJsonObject().get("portal").getAsString());
    }

    @Test
    public void aStoredHotspotInRangeIsOfferedThenJoinedWhenTheWifiDrops() throws Exception {
        // One unknown network and the shop's new hotspot are in range; the app matches neither to
        // the current connection.
        shadowOf(wifi).setScanResults(Arrays.asList(scan("别家WiFi", "10:00:00:00:00:09"), scan("悦来茶馆", NEW_HOTSPOT)));
        Robolectric.buildService(AutoWifiService.class).create();
        // The device is on a network missing from the table, so the shop's hotspot can only be
        // offered, not logged in to.
        connectTo("10:00:00:00:00:09");
        // Advances the main looper's clock by 2 s so that delayed posts within that window run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("搜索到免费WIFI",
                shadowOf(shadowOf(notices).getAllNotifications().get(0)).getContentText().toString());
        // While on another network, no request reaches either portal's login path.
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("/jlogin") || r.contains("/webauth")));

        // A DISCONNECTED Wi-Fi broadcast is what makes the service join the stored hotspot found
        // in the scan.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra("networkInfo",
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.DISCONNECTED)));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(Screens.await(() -> !wifi.getConfiguredNetworks().isEmpty()));
        assertEquals(NEW_HOTSPOT, app.getWifiInfo().getBssid());
        // The configured network's SSID is wrapped in quotes, as WifiConfiguration expects for
        // plain SSIDs.
        assertEquals("\"悦来茶馆\"", wifi.getConfiguredNetworks().get(0).SSID);
    }

    @Test
    public void theBoundDownloadServiceFetchesTheUpdateAndReportsProgress() throws Exception {
        logIn();
        final List<Bundle> reports = listenToDownloads();
        bindDownloadService();
        // The URL is read from preferences after logIn().
        download(MyPreferences.getInstance().getValue("download_url"));
        // The stream ends with a bundle whose isProgress is true and which carries the file; the
        // bundle just before it reports progress 100.
        assertTrue(Screens.await(() -> !reports.isEmpty() && reports.get(reports.size() - 1).getBoolean("isProgress")));
        Bundle done = reports.get(reports.size() - 1);
        assertEquals(100, reports.get(reports.size() - 2).getInt("progress"));
        File apk = (File) done.getSerializable("file");
        assertEquals("zhanggui.apk", apk.getName());
        byte[] bytes = Files.readAllBytes(apk.toPath());
        assertTrue(bytes.length > 300000);
        // "PK" is the zip signature that APK files begin with.
        assertEquals('P', bytes[0]);
        assertEquals('K', bytes[1]);
    }

    @Test
    public void aDownloadThatFailsEndsWithoutProgressOrFile() throws Exception {
        final List<Bundle> reports = listenToDownloads();
        bindDownloadService();
        download(server.store().base() + "/download/gone.apk");
        assertTrue(Screens.await(() -> !reports.isEmpty()));
        // A failed fetch yields exactly one report: the closing bundle, with no file.
        assertEquals(1, reports.size());
        assertTrue(reports.get(0).getBoolean("isProgress"));
        assertNull(reports.get(0).getSerializable("file"));
    }

    @Test
    public void aDownloadThatFailsAfterAGoodOneHandsOnNoFile() throws Exception {
        final List<Bundle> reports = listenToDownloads();
        bindDownloadService();
        download(server.store().base() + "/download/zhanggui.apk");
        assertTrue(Screens.await(() -> !reports.isEmpty() && reports.get(reports.size() - 1).getBoolean("isProgress")));
        // Cleared so that index 0 is the failure's report rather than one left over from the good
        // download.
        reports.clear();
        download(server.store().base() + "/download/gone.apk");
        assertTrue(Screens.await(() -> !reports.isEmpty()));
        // The earlier download's file must not be handed on.
        assertNull(reports.get(0).getSerializable("file"));
    }

    @Test
    public void aDownloadCutOffMidwayEndsWithoutAFile() throws Exception {
        final List<Bundle> reports = listenToDownloads();
        bindDownloadService();
        // Port 0 picks a free port; a backlog of 1 suffices for the single accepted connection.
        try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = cut.accept()) {
                    // The header promises 100000 bytes, but only the two-byte "PK" body follows.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\nPK".getBytes());
                    s.getOutputStream().flush();
                    Thread.sleep(300);
                    // A linger of 0 makes the close at the end of the try block send a reset
                    // instead of a normal close.
                    s.setSoLinger(true, 0); // the connection drops with a reset
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
            download("http://127.0.0.1:" + cut.getLocalPort() + "/zhanggui.apk");
            // The wait stays inside the try so the server socket is not closed before the download
            // ends.
            assertTrue(Screens.await(() -> !reports.isEmpty() && reports.get(reports.size() - 1).getBoolean("isProgress")));
        }
        assertNull(reports.get(reports.size() - 1).getSerializable("file"));
    }

    private void connectTo(String bssid) {
        // Fully qualified because the simple name WifiInfo in this package refers to the hotspot
        // row class.
        android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        // Set before the broadcast so that the receiver reading the connection info sees this
        // BSSID.
        shadowOf(wifi).setConnectionInfo(info);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra("networkInfo",
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED)));
        // Idling delivers the queued broadcast to the service's receiver.
        ShadowLooper.idleMainLooper();
    }

    /** What MoneyMissionDetailActivity.startDownload sends. */
    private void download(String url) throws Exception {
        // Target null and args 0, 0; only what and the dowUrl string in the data bundle carry
        // meaning.
        Message msg = Message.obtain(null, 9, 0, 0);
        Bundle b = new Bundle();
        b.putString("dowUrl", url);
        msg.setData(b);
        app.getmMessenger().send(msg);
    }

    private List<Bundle> listenToDownloads() {
        // Synchronized because onReceive adds to the list while the test's waits read it.
        final List<Bundle> reports = Collections.synchronizedList(new ArrayList<Bundle>());
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Extras are copied into a new Bundle so each stored report keeps its own values.
                reports.add(new Bundle(intent.getExtras()));
            }
        }, new IntentFilter("com.example.communication.RECEIVER"));
        return reports;
    }

    private static JsonObject portal() {
        return server.store().object("portal");
    }

    private static JsonArray sessions() {
        return portal().getAsJsonArray("sessions");
    }

    /**
     * Builds a row of this package's WifiInfo: an open network with an empty password, where isNew
     * "1" or "0" picks the new or old portal.
     */
    private static WifiInfo hotspot(String ssid, String bssid, String isNew) {
        WifiInfo w = new WifiInfo();
        w.setSsid(ssid);
        w.setBssid(bssid);
        w.setSecure("open");
        w.setPassword("");
        w.setIs_new(isNew);
        return w;
    }

    private static ScanResult scan(String ssid, String bssid) {
        // Only SSID and BSSID are set; every other ScanResult field keeps its default.
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = bssid;
        return r;
    }
}
