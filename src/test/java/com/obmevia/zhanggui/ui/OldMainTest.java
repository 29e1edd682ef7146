/*
 * Robolectric tests for the main screen reached from a home-tab banner. Each test calls openMain
 * to build MainActivity from that banner and wait for the home data, then reaches into the pager's
 * tabs and follows the intents the screen starts. Expected values come from the shared server
 * store, which several tests read or change directly. The helpers tab, text and next all read the
 * current main field, so openMain must run first in any test that uses them.
 */
package com.obmevia.zhanggui.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.obmevia.zhanggui.AppTest;
import com.obmevia.zhanggui.Screens;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.application.CommonPreferenceDAO;
import com.obmevia.zhanggui.util.StringUtils;
import com.obmevia.zhanggui.wifi.AutoWifiService;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

/**
 * The older main screen, opened after a real login by the home tab's native banner that names it.
 */
public class OldMainTest extends AppTest {
    /**
     * Positions of the four fragments in the main view pager, used as the position part of each
     * fragment's pager tag.
     */
    private static final int HOME = 0, USERS = 1, EVENTS = 2, MINE = 3;

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Runs before every test and sets the ranking object's enabled flag back to true in the store.
     * The settings test turns that flag off, and the home tab's ranking card depends on it.
     */
    @Before
    public void rankingShown() {
        server.store().object("ranking").addProperty("enabled", true);
    }

    /**
     * Builds MainActivity from the banner intent and runs its full lifecycle. It then waits until
     * the home tab's ranking number has text, so later lookups on that tab see loaded data rather
     * than an empty layout.
     */
    private void openMain() throws Exception {
        Intent banner = fromBanner(3, null);
        // Checks that the banner really targets MainActivity before the controller is built from
        // it.
        assertEquals(MainActivity.class.getName(), banner.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, banner).setup();
        main = controller.get();
        assertTrue(Screens.await(() -> text(HOME, R.id.paimingNumTextView).length() > 0));
    }

    /**
     * Finds a main tab's fragment by the tag FragmentPagerAdapter gives its items,
     * "android:switcher:" plus the pager id and the position. A tab the pager has not created yet
     * has no fragment, and the call then fails with a NullPointerException.
     */
    private View tab(int position) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainViewPager + ":" + position);
        return f.getView();
    }

    private String text(int position, int id) {
        return ((TextView) tab(position).findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started intent off the shadow's queue. Each call consumes one, so successive
     * calls walk through the activities in the order they were started.
     */
    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void theOldHomeShowsRankingAndEventsAndOpensTheirScreens() throws Exception {
        openMain();
        assertEquals("悦来茶馆", text(HOME, R.id.titleTextView));
        assertEquals("4", text(HOME, R.id.paimingNumTextView));
        assertEquals("30", text(HOME, R.id.fensiNumTextView));
        assertEquals("3", text(HOME, R.id.dianZanNumTextView));

        ListView events = (ListView) tab(HOME).findViewById(R.id.eventsListView);
        // Tapping the first event row should open one event (type 1). The "all" row further down
        // opens the full list (type 0).
        events.performItemClick(events.getChildAt(0), 0, 0);
        Intent open = next();
        assertEquals(EventActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("type", -1));
        assertTrue(open.getStringExtra("uri").endsWith("/events?subject=member&category=new-member"));
        tab(HOME).findViewById(R.id.goAllRelativeLayout).performClick();
        open = next();
        assertEquals(0, open.getIntExtra("type", -1));
        assertTrue(open.getStringExtra("uri").endsWith("/events?subject=member"));

        // The daily report's coupon half shows its summary and opens the coupon statistics.
        assertEquals(View.VISIBLE, tab(HOME).findViewById(R.id.goJianBaoRelativeLayout).getVisibility());
        // The coupon half of the daily report is a WebView, so the test checks the URL it last
        // loaded rather than any drawn text.
        assertTrue(shadowOf((WebView) tab(HOME).findViewById(R.id.youhuiWebView)).getLastLoadedUrl().endsWith("/report/coupon-summary"));
        tab(HOME).findViewById(R.id.yohuiRelativeLayout).performClick();
        assertTrue(next().getStringExtra("uri").endsWith("/statistic/coupon"));

        // The make-coupon banner page opens a popup whose first choice makes a normal coupon.
        android.support.v4.view.ViewPager banners = (android.support.v4.view.ViewPager) tab(HOME).findViewById(R.id.vp_image);
        // Jumps straight to the third banner page with no animation, so its make-coupon image is
        // current before it is tapped.
        banners.setCurrentItem(2, false);
        banners.findViewById(R.id.couponMakeImageView).performClick();
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.rb_coupon_one).performClick();
        open = next();
        assertEquals(MakeCouponActivity.class.getName(), open.getComponent().getClassName());
        // The creation page URI carries the merchant and account ids from the store. Page 0 is the
        // first choice in the popup.
        assertEquals("http://api.merchant.example:7023/sbe4m/merchant/1024/account/3201/page/new-coupon",
                open.getStringExtra("coupon_creation_page_uri"));
        assertEquals(0, open.getIntExtra("page", -1));
        // Picking an option must also dismiss the popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void likingBackAShopThatLikedUsCountsOnce() throws Exception {
        openMain();
        tab(HOME).findViewById(R.id.goDianZanRelativeLayout).performClick();
        Intent open = next();
        assertEquals(LikeActivity.class.getName(), open.getComponent().getClassName());
        LikeActivity likes = Robolectric.buildActivity(LikeActivity.class, open).setup().get();
        final TextView count = (TextView) likes.findViewById(R.id.likeNumTextView);
        assertTrue(Screens.await(() -> count.getText().toString().equals("共3家")));

        ListView list = (ListView) likes.findViewById(R.id.layout_list);
        // The list has header views, so its adapter is a HeaderViewListAdapter. Unwrapping it
        // makes position 0 the first shop rather than the header.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // This is the live store record for shop 2001, so its fields show what the server holds
        // after the tap.
        JsonObject shop = merchant(2001);
        assertFalse(shop.get("liked_by_me").getAsBoolean());
        // A fresh row bound to the adapter's data. The second call below binds it again after the
        // like has been stored.
        View row = adapter.getView(0, null, list);
        row.findViewById(R.id.likeImageView).performClick();
        assertTrue(Screens.await(() -> shop.get("liked_by_me").getAsBoolean()));
        // The server count must be exactly 15 after one like, which shows the like was counted
        // once.
        assertEquals(15, shop.get("likes").getAsInt());
        // The row now counts as liked: a second tap sends nothing.
        int before = server.requests().size();
        adapter.getView(0, null, list).findViewById(R.id.likeImageView).performClick();
        // The sleep gives any request the second tap might start time to reach the server before
        // the request count is compared.
        Thread.sleep(300);
        Screens.await(() -> true);
        assertEquals(before, server.requests().size());
    }

    @Test
    public void theMemberTabListsMembersAndGroups() throws Exception {
        openMain();
        final ListView members = (ListView) tab(USERS).findViewById(R.id.pull_refresh_list);
        // Waits until more than twenty member rows are loaded, so row 1 below exists.
        assertTrue(Screens.await(() -> members.getAdapter() != null && members.getAdapter().getCount() > 20));
        ((android.support.v4.view.ViewPager) tab(USERS).findViewById(R.id.viewpager)).setCurrentItem(1, false);
        final PullToRefreshGridView groups = (PullToRefreshGridView) tab(USERS).findViewById(R.id.lv_user_group);
        // The grid must show at least as many entries as the store seeds.
        int seeded = server.store().list("groups").size();
        assertTrue(Screens.await(() -> groups.getRefreshableView().getAdapter() != null
                && groups.getRefreshableView().getAdapter().getCount() >= seeded));
        // Row 1 is expected to be member "101". The click passes that position and id, and the
        // intent's mId extra must match.
        members.performItemClick(members.getAdapter().getView(1, null, members), 1, 1);
        Intent open = next();
        assertEquals(UserDetailNewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("101", open.getStringExtra("mId"));
    }

    @Test
    public void theEventTabListsMemberEventsAndOpensOnesTimeline() throws Exception {
        openMain();
        final ListView events = (ListView) tab(EVENTS).findViewById(R.id.layout_list);
        assertTrue(Screens.await(() -> events.getAdapter() != null && events.getAdapter().getCount() > 2));
        View row = events.getAdapter().getView(1, null, events);
        events.performItemClick(row, 1, 1);
        Intent open = next();
        // Passes the class name as the failure message, so a mismatch shows which screen was
        // actually opened.
        assertTrue(open.getComponent().getClassName(), open.getComponent().getClassName().endsWith("Activity"));
        // The opened URI must equal the text of the row's tv_event_uri view, tying the intent to
        // the row that was tapped.
        assertEquals(((TextView) row.findViewById(R.id.tv_event_uri)).getText().toString(), open.getStringExtra("uri"));
    }

    @Test
    public void theWifiSwitchStartsAndStopsTheAutoWifiService() throws Exception {
        openMain();
        Context app = RuntimeEnvironment.getApplication();
        // Reading the list drains the started-service queue. The service was started when the main
        // screen opened.
        assertTrue(startedServices().contains(AutoWifiService.class.getName()));
        ((CheckBox) tab(MINE).findViewById(R.id.cb_wifi)).setChecked(false);
        assertEquals(AutoWifiService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // Unchecking both stops the service and stores false in the common preferences.
        assertFalse(new CommonPreferenceDAO(app).getIsCeheked());
        // The stored choice holds when the page comes back.
        controller.pause().resume();
        assertEquals(AutoWifiService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedForDownload() throws Exception {
        // The store is static and shared across tests, so the version is raised only while the
        // screen opens and the old value is restored in finally.
        JsonObject appInfo = server.store().object("app_info");
        JsonElement was = appInfo.get("lastest_version");
        appInfo.addProperty("lastest_version", 414);
        try {
            openMain();
        } finally {
            appInfo.add("lastest_version", was);
        }
        // With the raised server version, the mine tab keeps the installed version text and shows
        // the iv_7 mark.
        assertEquals("当前版本 : 4.1.3", text(MINE, R.id.tv_5));
        assertEquals(View.VISIBLE, tab(MINE).findViewById(R.id.iv_7).getVisibility());
        tab(MINE).findViewById(R.id.linear_6).performClick();
        // The download intent is read only after confirm(), since the row click alone is not
        // expected to start it.
        confirm();
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://api.merchant.example:7023/download/zhanggui.apk", view.getDataString());
    }

    @Test
    public void loggingOutOnTheMinePageClearsTheAccountAndReturnsToLogin() throws Exception {
        openMain();
        tab(MINE).findViewById(R.id.tv_4).performClick();
        confirm();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Logging out leaves empty strings, not null, for both the aid and the sid.
        assertEquals("", AccountPreferences.getInstance().getAid());
        assertEquals("", AccountPreferences.getInstance().getSid());
    }

    @Test
    public void theSettingsSwitchPushRemindersAndTheRankingCard() throws Exception {
        openMain();
        // Settings is started for a result. openSettings only peeks at that intent, so it stays
        // queued for the result delivered later.
        PushSettingActivity settings = openSettings();
        ((CheckBox) settings.findViewById(R.id.cb_zanwo)).setChecked(false);
        assertFalse(PushAgent.getInstance(settings).enabled);
        ((CheckBox) settings.findViewById(R.id.cb_jianbao)).setChecked(true);
        // The brief alarm rings at the login answer's time and shows its text.
        AlarmManager alarms = (AlarmManager) settings.getSystemService(Context.ALARM_SERVICE);
        // Checking cb_jianbao schedules the brief alarm. Its pending intent targets
        // MyJianBaoReceiver.
        ScheduledAlarm brief = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(MyJianBaoReceiver.class.getName(), shadowOf(brief.operation).getSavedIntent().getComponent().getClassName());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(brief.getTriggerAtMs());
        // Hour times 100 plus minute packs the trigger time into one number. For example, 8:30
        // gives 8 × 100 + 30 = 830.
        assertEquals(830, at.get(Calendar.HOUR_OF_DAY) * 100 + at.get(Calendar.MINUTE));
        // Firing the pending intent and then idling the main looper delivers the broadcast. The
        // notification with id 111 must then carry the store's jianbao_content text.
        brief.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf((NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(111);
        assertEquals(server.store().object("app_info").get("jianbao_content").getAsString(), shadowOf(shown).getContentText());

        CheckBox rank = (CheckBox) settings.findViewById(R.id.cb_rank);
        assertTrue(rank.isChecked());
        rank.setChecked(false);
        // Unchecking the rank switch changes the store asynchronously, so the test waits for the
        // flag to turn false.
        assertTrue(Screens.await(() -> !server.store().object("ranking").get("enabled").getAsBoolean()));
        // Back on the home tab the page reloads and no longer shows the ranking card.
        controller.pause().resume();
        assertTrue(Screens.await(() -> tab(HOME).findViewById(R.id.rankingLinearLayout).getVisibility() == View.GONE));
    }

    @Test
    public void loggingOutFromTheSettingsEndsThePushAndReturnsToLogin() throws Exception {
        openMain();
        PushSettingActivity settings = openSettings();
        // With the store's default version data, the settings screen hides the iv_app mark.
        assertEquals(View.GONE, settings.findViewById(R.id.iv_app).getVisibility());
        settings.findViewById(R.id.relative_account).performClick();
        confirm();
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals("", AccountPreferences.getInstance().getAid());
        assertFalse(PushAgent.getInstance(settings).enabled);
        // The alias removal is awaited because it completes after the activity has already
        // finished.
        assertTrue(Screens.await(() -> PushAgent.getInstance(settings).removedAliases.contains("1024/Obmevia")));

        // Hands the settings result back to main as the answer to its pending request. Main must
        // then open login and finish.
        shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(settings).getResultIntent());
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void theAdRowOpensTheAdPageForThisDevice() throws Exception {
        // Here settings is built directly after logIn, with no main screen, so the intent is read
        // through the next(settings) overload.
        logIn();
        PushSettingActivity settings = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
        settings.findViewById(R.id.adRelativeLayout).performClick();
        Intent open = next(settings);
        assertEquals(AdWebViewActivity.class.getName(), open.getComponent().getClassName());
        String mac = new CommonPreferenceDAO(settings).getMac();
        // The ad URL ends with the MAC address stored in the common preferences on this device.
        assertEquals("http://api.merchant.example:7023/ad/tea-week.html?mac=" + mac, open.getStringExtra("mUri"));
        AdWebViewActivity ad = Robolectric.buildActivity(AdWebViewActivity.class, open).setup().get();
        assertEquals(open.getStringExtra("mUri"), shadowOf((WebView) ad.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aPushMessageIsShownTrackedAndRefreshesTheHome() throws Exception {
        openMain();
        UTrack track = UTrack.getInstance(main);
        int clicked = track.clicked.size();
        String body = "{\"msg_id\":\"m1\",\"body\":{\"title\":\"有商家赞了你\",\"text\":\"听雨轩茶楼赞了你的店\"}}";
        // Creates the push service and starts it with flags 0 and start id 1. The second message
        // below uses start id 2.
        Robolectric.buildService(MyPushService.class, new Intent().putExtra("body", body)).create().startCommand(0, 1);
        assertEquals("nmeng:" + body, ShadowToast.getTextOfLatestToast());
        assertEquals(clicked + 1, track.clicked.size());
        assertTrue(StringUtils.isDianZan);
        // Counts homepage requests before the resume. The resume must add exactly one more request
        // and clear isDianZan.
        long homepages = server.requests().stream().filter(r -> r.endsWith("/page/homepage")).count();
        controller.pause().resume();
        assertTrue(Screens.await(() -> !StringUtils.isDianZan));
        assertEquals(homepages + 1, server.requests().stream().filter(r -> r.endsWith("/page/homepage")).count());

        // A body that is not a push message is shown but neither tracked nor flagged.
        Robolectric.buildService(MyPushService.class, new Intent().putExtra("body", "hello")).create().startCommand(0, 2);
        assertEquals("nmeng:hello", ShadowToast.getTextOfLatestToast());
        // The malformed body leaves the click count at the value after the first message and does
        // not set the flag again.
        assertEquals(clicked + 1, track.clicked.size());
        assertFalse(StringUtils.isDianZan);
    }

    /**
     * Drains every started-service intent into a list of class names. Later calls see only
     * services started after this one.
     */
    private static java.util.List<String> startedServices() {
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    /**
     * Opens settings from the mine tab and builds PushSettingActivity from the queued for-result
     * intent.
     */
    private PushSettingActivity openSettings() {
        tab(MINE).findViewById(R.id.tv_setting).performClick();
        Intent open = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(PushSettingActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(PushSettingActivity.class, open).setup().get();
    }

    /**
     * Searches the store's ranking merchants one by one for a matching id. It returns the live
     * object, so later reads reflect changes made by the server. If no merchant has that id, it
     * throws an AssertionError that carries the id.
     */
    private static JsonObject merchant(int id) {
        for (JsonElement e : server.store().object("ranking").getAsJsonArray("merchants")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }
}
