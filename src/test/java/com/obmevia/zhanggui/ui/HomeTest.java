/*
 * Robolectric tests that drive the main screen and the screens it opens against the stub server
 * from AppTest. Each test logs in, builds an activity, and waits with Screens.await for its
 * asynchronous loads. It then clicks views and checks the started intents, WebView addresses,
 * toasts and the server store's data. Expected figures come from the same store the server answers
 * from, through helpers that count members' timestamps and recorded requests. Tests that change
 * the shared store undo it in a finally block or restart the server, and reminder tests fire the
 * next scheduled alarm and read the notification it posts.
 */
package com.obmevia.zhanggui.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obmevia.zhanggui.AppTest;
import com.obmevia.zhanggui.Screens;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.application.CommonPreferenceDAO;
import com.obmevia.zhanggui.stub.Store;
import com.obmevia.zhanggui.ui.activity.WifiSetActivity;
import com.obmevia.zhanggui.ui.activity.WorkWormActivity;
import com.obmevia.zhanggui.ui.adapter.CommonPagerAdapter;
import com.obmevia.zhanggui.util.FileUtils;
import com.obmevia.zhanggui.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main screen's home and statistics tabs, the screens they open, and the reminders. */
public class HomeTest extends AppTest {

    // ---- helpers -------------------------------------------------------------------------------

    static MainNewActivity main() throws Exception {
        // Builds the screen with the intent logIn returns and waits until the total-members field
        // has text, so callers start only after the first home load has reached the views.
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class, logIn()).setup().get();
        assertTrue(Screens.await(() -> text(main, R.id.tv_total_members).length() > 0));
        return main;
    }

    /** Logs in and opens the WiFi settings with the shop's two routers listed. */
    static WifiSetActivity wifiSettings() throws Exception {
        logIn();
        WifiSetActivity wifi = Robolectric.buildActivity(WifiSetActivity.class).setup().get();
        // Waiting for exactly two rows relies on the seed store listing two routers; if the list
        // load fails or returns another count, the assertion fails here rather than in the calling
        // test.
        assertTrue(Screens.await(() -> ((ListView) wifi.findViewById(R.id.lv_wifi)).getAdapter().getCount() == 2));
        return wifi;
    }

    /** The page a WebView was told to load, once it is told. */
    static String loaded(WebView web) throws Exception {
        // The shadow's last loaded URL stays null until loadUrl is called, which can follow an
        // asynchronous fetch, hence the wait before reading it.
        assertTrue(Screens.await(() -> shadowOf(web).getLastLoadedUrl() != null));
        return shadowOf(web).getLastLoadedUrl();
    }

    /** What the stub server answers for a page address the app loads. */
    static String fetch(String url) throws Exception {
        // Makes a real HTTP request to the given address; the URL is the assertion message, so a
        // non-200 answer names the page that failed.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            // The body is read whole and decoded as UTF-8 so tests can match Chinese text in it
            // with contains.
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /**
     * Counts, over every member in the store, the timestamps under key that fall in the half-open
     * range from yesterday's start up to today's start. For example, a member whose portal_at
     * holds two times from yesterday and one from today adds 2. Every member must carry key as an
     * array.
     */
    static int yesterday(String key) {
        int n = 0;
        for (JsonElement m : server.store().members()) {
            for (JsonElement at : m.getAsJsonObject().getAsJsonArray(key)) {
                n += at.getAsLong() >= Store.dayStart(-1) && at.getAsLong() < Store.dayStart(0) ? 1 : 0;
            }
        }
        return n;
    }

    static long requests(String path) {
        // Matches by substring, so a request whose record holds the path with a query string or a
        // longer path after it also counts.
        return server.requests().stream().filter(r -> r.contains(path)).count();
    }

    static long homeLoads() {
        // Unlike requests, only records that end exactly in /page/homepage count.
        return server.requests().stream().filter(r -> r.endsWith("/page/homepage")).count();
    }

    // ---- jobs ----------------------------------------------------------------------------------

    @Test
    public void theTabsSwitchTheHeaderAndAResultReachesTheTabThatAskedForIt() throws Exception {
        // On tab 0 the title is the app name; the other tabs take their header and buttons from
        // the tab that was clicked.
        MainNewActivity main = main();
        ViewPager pager = (ViewPager) main.findViewById(R.id.mainViewPager);
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tabLinearLayout);
        assertEquals(main.getString(R.string.app_name), text(main, R.id.titleTextView));
        assertFalse(main.findViewById(R.id.numTextView).isShown()); // no empty band under the title

        // Clicking a tab view moves the pager; tab 1 copies its own text into the title and shows
        // the sort button.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(((TextView) tabs.getChildAt(1)).getText(), text(main, R.id.titleTextView));
        assertTrue(main.findViewById(R.id.sortTextView).isShown());

        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertFalse(main.findViewById(R.id.sortTextView).isShown());
        // Opening tab 2 fetches the SMS balance; waiting for that first request keeps it out of
        // the count taken below.
        assertTrue(Screens.await(() -> requests("/sms-channel-balance") > 0));
        main.findViewById(R.id.smsRelativeLayout).performClick();
        Intent pay = next(main);
        assertEquals(ActionPayActivity.class.getName(), pay.getComponent().getClassName());
        // The count is taken after the pay screen was started, so only a fetch caused by the
        // returned result raises it; even a cancelled result must fetch the balance again.
        long before = requests("/sms-channel-balance");
        shadowOf(main).receiveResult(pay, Activity.RESULT_CANCELED, new Intent());
        assertTrue(Screens.await(() -> requests("/sms-channel-balance") > before));

        tabs.getChildAt(3).performClick();
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void homeShowsYesterdaysFlowAndTheCountsAndKeepsThemForTheDay() throws Exception {
        MainNewActivity main = main();
        // Total members is the store's list size; portal logins and arrivals are yesterday's
        // portal_at and visits_at timestamps counted by yesterday().
        assertEquals(String.valueOf(server.store().members().size()), text(main, R.id.tv_total_members));
        assertEquals(String.valueOf(yesterday("portal_at")), text(main, R.id.tv_portal_login));
        assertEquals(main.getString(R.string.homepage_arrival, yesterday("visits_at") + ""), text(main, R.id.tv_arrival));
        assertFalse(text(main, R.id.tv_growth).isEmpty());

        // Removing a member means a fresh load would report one fewer, 29 of the seed's 30. The
        // second screen still showing 30 with no new homepage request proves it used the day's
        // cache.
        long asked = homeLoads();
        JsonElement gone = server.store().members().remove(0);
        try {
            MainNewActivity again = Robolectric.buildActivity(MainNewActivity.class).setup().get();
            assertTrue(Screens.await(() -> text(again, R.id.tv_total_members).length() > 0));
            assertEquals("30", text(again, R.id.tv_total_members)); // the day's cache, not asked again
            assertEquals(asked, homeLoads());
        } finally {
            // Puts the member back into the shared store even when an assertion above failed.
            server.store().members().add(gone);
        }
    }

    @Test
    public void aFailedRefreshKeepsTheFiguresShownAndTheDaysCache() throws Exception {
        MainNewActivity main = main();
        AccountPreferences ap = AccountPreferences.getInstance(main);
        // The cached home data is stored under the shop id followed by HOMEPAGENEWFRAGMENT; this
        // key must match the one the app writes.
        String cached = FileUtils.getHomepageData(ap.getSid() + "HOMEPAGENEWFRAGMENT", main);
        assertNotNull(cached);
        JsonObject account = server.store().account();
        account.addProperty("id", 9999); // the account is gone from the server
        try {
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh);
            ShadowToast.reset();
            // Reads the private mListener field and calls the listener directly, as a pull gesture
            // would, then waits for a toast as the sign that the refresh failed.
            SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(swipe, "mListener");
            pull.onRefresh();
            assertTrue(Screens.await(() -> ShadowToast.getTextOfLatestToast() != null));
        } finally {
            // Restores the seed account id 3201, which LoginTest also expects as the stored aid.
            account.addProperty("id", 3201);
        }
        // After the failure, the shown figure and the cached file are both unchanged.
        assertEquals("30", text(main, R.id.tv_total_members));
        assertEquals(cached, FileUtils.getHomepageData(ap.getSid() + "HOMEPAGENEWFRAGMENT", main));
    }

    @Test
    public void bannersOpenANamedScreenOrAnActionSheetWhoseWebItemOpensAStatisticsPage() throws Exception {
        MainNewActivity main = main();
        ViewPager banners = (ViewPager) main.findViewById(R.id.vp_image);
        // The banner pager gets its adapter only after the home data arrives; the stub serves five
        // banners.
        assertTrue(Screens.await(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 5));
        CommonPagerAdapter pages = (CommonPagerAdapter) banners.getAdapter();

        // getView is called with no container; banner 1 opens the template screen by name.
        pages.getView(null, 1).performClick();
        assertEquals(TemplateActivity.class.getName(), next(main).getComponent().getClassName());

        // Banner 2 shows an action sheet instead, with a title and three actions; choosing the
        // third starts the statistics page with its title and an address under the account base,
        // and closes the sheet.
        pages.getView(null, 2).performClick();
        PopupWindow sheet = popup();
        assertTrue(sheet.isShowing());
        assertEquals("客流营销", ((TextView) sheet.getContentView().findViewById(R.id.tv_title)).getText().toString());
        ListView actions = (ListView) sheet.getContentView().findViewById(R.id.lv_list);
        assertEquals(3, actions.getAdapter().getCount());
        actions.getAdapter().getView(2, null, actions).performClick();
        // The started intent is read from the application's shadow rather than the activity's.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StatisticsDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("客流统计", page.getStringExtra("title"));
        assertEquals(server.store().accountBase() + "/statistic/flow", page.getStringExtra("uri"));
        assertFalse(sheet.isShowing());
    }

    @Test
    public void aWebBannerOpensItsPageInTheWebScreen() throws Exception {
        MainNewActivity main = main();
        ViewPager banners = (ViewPager) main.findViewById(R.id.vp_image);
        assertTrue(Screens.await(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 5));
        ((CommonPagerAdapter) banners.getAdapter()).getView(null, 0).performClick();
        WebViewActivity web = start(WebViewActivity.class, next(main));
        String url = loaded((WebView) web.findViewById(R.id.webView));
        assertEquals(server.store().accountBase() + "/ranking", url);
        assertTrue(fetch(url).contains("商户排行"));
    }

    @Test
    public void theScanButtonOpensTheScanScreenWhichCloses() throws Exception {
        MainNewActivity main = main();
        main.findViewById(R.id.codeRelativeLayout).performClick();
        // The scan screen must finish when back is pressed.
        CaptureActivity scan = start(CaptureActivity.class, next(main));
        scan.onBackPressed();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void theWifiStatisticsRowLoadsItsPageWithTheTimeFilledIn() throws Exception {
        MainNewActivity main = main();
        main.findViewById(R.id.wifiRel).performClick();
        Intent open = next(main);
        // The row passes an address with a {timestamp} placeholder; the detail screen replaces it
        // with digits before loading, which the regular expression below checks.
        assertTrue(open.getStringExtra("uri").endsWith("/statistic/wifi?at={timestamp}"));
        StatisticsDetailActivity page = start(StatisticsDetailActivity.class, open);
        assertEquals(main.getString(R.string.statistics_wifi_title), text(page, R.id.tv_title));
        String url = loaded((WebView) page.findViewById(R.id.wv_statistic));
        assertTrue(url, url.matches(".*/statistic/wifi\\?at=\\d+"));
        String html = fetch(url);
        // The page the stub serves must agree with the store: yesterday's portal count and every
        // router's name.
        assertTrue(html, html.contains("昨日认证上网 " + yesterday("portal_at") + " 人次"));
        for (JsonElement router : server.store().list("wifi_routers")) {
            assertTrue(html, html.contains(router.getAsJsonObject().get("name").getAsString()));
        }

        main.findViewById(R.id.couponRel).performClick();
        Intent coupon = next(main);
        // The coupon row marks its intent with isYouhui and passes an address whose page lists the
        // coupon.
        assertTrue(coupon.getBooleanExtra("isYouhui", false));
        assertTrue(fetch(coupon.getStringExtra("uri")).contains("新客8折券"));
    }

    @Test
    public void workWormOpensItsSignedPage() throws Exception {
        MainNewActivity main = main();
        main.findViewById(R.id.rl_work_worm).performClick();
        WorkWormActivity worm = start(WorkWormActivity.class, next(main));
        String url = loaded((WebView) worm.findViewById(R.id.wv_work_worm));
        // The address starts with the server base, not the account base, and carries the user id
        // first; the signed parameters after the ampersand are not checked.
        assertTrue(url, url.startsWith(server.store().base() + "/worm?zmuid=zm3201&"));
        assertTrue(fetch(url).contains("你好，悦来掌柜"));
    }

    @Test
    public void wifiSettingsSaveANewNameAndPasswordThatTheScreenReadsBack() throws Exception {
        MainNewActivity main = main();
        main.findViewById(R.id.rl_wifi_set).performClick();
        // The intent is kept so the same screen can be opened again at the end to read back what
        // was saved.
        Intent open = next(main);
        WifiSetActivity wifi = start(WifiSetActivity.class, open);
        ListView list = (ListView) wifi.findViewById(R.id.lv_wifi);
        assertTrue(Screens.await(() -> list.getAdapter().getCount() == 2));

        row(list, 0).findViewById(R.id.rl_name).performClick();
        answerPopup(R.id.et_add_group, "悦来|Cafe");
        JsonObject router = server.store().list("wifi_routers").get(0).getAsJsonObject();
        // Waits until the server store's first router carries the new name, which shows the edit
        // reached the server.
        assertTrue(Screens.await(() -> router.get("name").getAsString().equals("悦来|Cafe")));

        // The password switch is toggled before the password row is tapped; after saving, the
        // store marks the router as having a password.
        row(list, 0).findViewById(R.id.sb_pwd_open).performClick();
        row(list, 0).findViewById(R.id.rl_pwd).performClick();
        answerPopup(R.id.et_add_group, "cafe2025x");
        assertTrue(Screens.await(() -> router.get("pwd").getAsString().equals("cafe2025x")));
        assertTrue(router.get("is_set_pwd").getAsBoolean());

        // A second screen built from the same intent loads the list again and must show the saved
        // name and password.
        WifiSetActivity again = start(WifiSetActivity.class, open);
        ListView list2 = (ListView) again.findViewById(R.id.lv_wifi);
        assertTrue(Screens.await(() -> list2.getAdapter().getCount() == 2));
        assertEquals("悦来|Cafe", ((TextView) row(list2, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("cafe2025x", ((TextView) row(list2, 0).findViewById(R.id.tv_pwd)).getText().toString());
    }

    @Test
    public void aWifiNameTheServerRefusesIsReportedAndTheListReadBack() throws Exception {
        WifiSetActivity wifi = wifiSettings();
        ListView list = (ListView) wifi.findViewById(R.id.lv_wifi);
        try {
            // The first router is removed after the list was loaded, so editing it targets a
            // router the server no longer has.
            server.store().list("wifi_routers").remove(0); // removed meanwhile
            row(list, 0).findViewById(R.id.rl_name).performClick();
            answerPopup(R.id.et_add_group, "悦来Cafe");
            // After the refusal the screen reads the list back, which now holds one router.
            assertTrue(Screens.await(() -> list.getAdapter().getCount() == 1));
            assertTrue(ShadowToast.getTextOfLatestToast().contains("Not Found")); // as the list load reports one
            // Row 0 is now the remaining router, whose name the refused edit did not change.
            assertFalse(text(row(list, 0), R.id.tv_name).equals("悦来Cafe"));
        } finally {
            // Restarts the server even when an assertion fails, since the store was changed above.
            restartServer();
        }
    }

    @Test
    public void leavingTheWifiSettingsBeforeTheyLoadIsSafe() throws Exception {
        // The screen runs its whole lifecycle through destroy before its list request is answered;
        // the test passes when nothing throws.
        logIn();
        int asked = server.requests().size();
        Robolectric.buildActivity(WifiSetActivity.class).create().start().resume().pause().stop().destroy();
        // Waits until the list request reached the server, then idles the main looper for about a
        // second so the late answer's callback runs.
        assertTrue(Screens.await(() -> server.requests().size() > asked));
        for (int i = 0; i < 20; i++) { // the answer arrives for a screen that is gone
            Thread.sleep(50);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void anEmptyWifiNameIsRefusedAndNothingIsSent() throws Exception {
        WifiSetActivity wifi = wifiSettings();
        ListView list = (ListView) wifi.findViewById(R.id.lv_wifi);
        // The count is taken before the attempt so any edit request sent by it would raise it.
        long sent = requests("/cmd/edit-wifi-name");
        row(list, 0).findViewById(R.id.rl_name).performClick();
        PopupWindow pop = popup();
        // A name of only spaces counts as empty: it gets the toast, and the popup stays open.
        answerPopup(R.id.et_add_group, "  ");
        assertEquals(wifi.getString(R.string.wifi_name_des), ShadowToast.getTextOfLatestToast());
        assertTrue(pop.isShowing());
        // The pause gives any request time to reach the server before the count is compared.
        Thread.sleep(200);
        assertEquals(sent, requests("/cmd/edit-wifi-name"));
    }

    // ---- reminders and the home key -------------------------------------------------------------

    static Notification fire(Context app, int id) throws Exception {
        // Takes the next scheduled alarm and sends its PendingIntent as the alarm would, then
        // waits for the notification with the given id; fails at once when no alarm is scheduled.
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertNotNull(alarm);
        alarm.operation.send();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Screens.await(() -> shadowOf(nm).getNotification(id) != null));
        return shadowOf(nm).getNotification(id);
    }

    @Test
    public void theDailyReportReminderPostsItsNotificationWhichOpensTheMainScreen() throws Exception {
        logIn();
        Context app = RuntimeEnvironment.getApplication();
        // Turning the daily report reminder on schedules the alarm that fire() triggers; the
        // notification posted is id 111.
        StringUtils.setReminder(true, app);
        Notification n = fire(app, 111);
        assertEquals("掌柜", shadowOf(n).getContentTitle().toString());
        // The notification's saved intent targets the main screen, and starting it must succeed.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainNewActivity.class.getName(), open.getComponent().getClassName());
        start(MainNewActivity.class, open);
    }

    @Test
    public void aClickedReportSkipsOneNotificationAndSwitchingOffCancelsTheAlarm() throws Exception {
        logIn();
        Context app = RuntimeEnvironment.getApplication();
        CommonPreferenceDAO prefs = new CommonPreferenceDAO(app);
        // With the report marked as clicked, the receiver posts no notification and clears the
        // flag, so only one notification is skipped.
        prefs.putIsJianBaoCilck(true);
        new MyJianBaoReceiver().onReceive(app, new Intent(app, MyJianBaoReceiver.class));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(111));
        assertFalse(prefs.getIsJianBaoCilck());

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Turning the reminder on schedules an alarm and turning it off leaves none scheduled.
        StringUtils.setReminder(true, app);
        assertNotNull(shadowOf(am).getNextScheduledAlarm());
        StringUtils.setReminder(false, app);
        assertNull(shadowOf(am).getNextScheduledAlarm());
    }

    @Test
    public void theRankingReminderOpensTheRankingPageTheHomePageStored() throws Exception {
        logIn();
        // The older main screen stores the ranking address in the account preferences once its
        // home data loads; the wait below needs it stored.
        MainActivity old = Robolectric.buildActivity(MainActivity.class).setup().get();
        AccountPreferences ap = AccountPreferences.getInstance(old);
        assertTrue(Screens.await(() -> !ap.getRanking_list_uri().isEmpty()));
        Context app = RuntimeEnvironment.getApplication();
        // The ranking reminder's notification is id 112 and opens the rank screen, which loads
        // exactly the stored address.
        StringUtils.setPushRank(true, app);
        Notification n = fire(app, 112);
        RankActivity rank = start(RankActivity.class, shadowOf(n.contentIntent).getSavedIntent());
        assertEquals(old.getString(R.string.home_page_rank_title), text(rank, R.id.titleTextView));
        String url = loaded((WebView) rank.findViewById(R.id.webView));
        assertEquals(ap.getRanking_list_uri(), url);
        assertTrue(fetch(url).contains("我的排名"));
    }

    @Test
    public void theHomeKeyMarksTheHomePageForAReload() throws Exception {
        // isDianZan is static and can be left set by other tests, so it is cleared first.
        StringUtils.isDianZan = false;
        logIn();
        org.robolectric.android.controller.ActivityController<MainActivity> c =
                Robolectric.buildActivity(MainActivity.class).setup();
        android.widget.ListView events = (android.widget.ListView) c.get().findViewById(R.id.eventsListView);
        assertTrue(Screens.await(() -> events.getAdapter() != null)); // the first load is in
        Context app = RuntimeEnvironment.getApplication();
        // A close-system-dialogs broadcast with reason recentapps must leave the flag unset; only
        // reason homekey sets it.
        Intent recent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps");
        app.sendBroadcast(recent);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertFalse(StringUtils.isDianZan);
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertTrue(Screens.await(() -> StringUtils.isDianZan));

        long loads = homeLoads();
        // Pausing and resuming then reloads the home page and clears the flag again.
        c.pause().resume();
        assertTrue(Screens.await(() -> homeLoads() > loads && !StringUtils.isDianZan));
    }
}
