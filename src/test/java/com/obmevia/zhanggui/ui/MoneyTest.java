/*
 * Exercises the points programme against the server's "money" object: binding a mobile number and
 * a payment account, sending feedback, the five-tab task and order lists, taking, doing and
 * cancelling tasks of each kind, the offer walls, and withdrawing credits with their history and
 * sources. The tests share one server, so before each one the money object is put back to its
 * first-seen state, and then the test logs in. Screens are reached either through the older main
 * screen's "mine" tab by start(Class), or built directly from intents, and results are handed from
 * one activity to the next by hand. The helpers at the end read the programme user and orders back
 * from the store for assertions.
 */
package com.obmevia.zhanggui.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obmevia.zhanggui.AppTest;
import com.obmevia.zhanggui.Screens;
import com.obmevia.zhanggui.stub.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The points programme against the stand-in money server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoneyTest extends AppTest {
    /**
     * A copy of the money object as it stood before the first test in this class; static, so it
     * outlives each test instance.
     */
    private static JsonObject seedMoney;

    @Before
    public void freshProgrammeAndLogIn() throws Exception {
        // Tests share one server: each starts from the seed's programme state.
        if (seedMoney == null) {
            // Deep-copied so that later edits through money() cannot reach the saved state.
            seedMoney = money().deepCopy();
        }
        // A second deep copy each time keeps the saved state untouched; JsonObject.add replaces
        // the existing "money" entry.
        server.store().seed().add("money", seedMoney.deepCopy());
        logIn();
    }

    // ---- jobs ----

    @Test
    public void bindsTheMobileNumberInTheProfile() throws Exception {
        MoneyIndexActivity index = start(MoneyIndexActivity.class);
        assertTrue(Screens.await(() -> text(index, R.id.tv_member_name).equals("王掌柜")));
        // With no mobile bound the first link stays hidden and the mobile link shows.
        assertEquals(View.GONE, index.findViewById(R.id.tv_bind1).getVisibility());
        assertEquals(View.VISIBLE, index.findViewById(R.id.tv_bind2).getVisibility());

        // The typed number has spaces, yet the profile and the store are expected to hold it
        // without them.
        bind(index, R.id.tv_bind2, "138 1001 2345");
        assertTrue(Screens.await(() -> text(index, R.id.tv_member_phone).equals("13810012345")));
        assertEquals(View.GONE, index.findViewById(R.id.tv_bind2).getVisibility());
        assertEquals("13810012345", user().get("mobile").getAsString());
    }

    @Test
    public void anEmptyOrInvalidMobileOrAlipayAccountIsNotSaved() throws Exception {
        MoneyIndexActivity index = start(MoneyIndexActivity.class);
        assertTrue(Screens.await(() -> index.findViewById(R.id.tv_bind).getVisibility() == View.VISIBLE));

        index.findViewById(R.id.tv_bind2).performClick();
        PopupWindow pop = popup();
        // OK with an empty field toasts and leaves the popup open, so the test dismisses it
        // itself.
        pop.getContentView().findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入手机号!", ShadowToast.getTextOfLatestToast());
        pop.dismiss();

        // A ten-digit mobile and an account without a domain are each refused with a toast; both
        // stored values stay empty and the mobile link stays visible.
        bind(index, R.id.tv_bind2, "1381001234");
        assertTrue(Screens.await(() -> "手机号格式不正确".equals(ShadowToast.getTextOfLatestToast())));
        bind(index, R.id.tv_bind, "wangzg@");
        assertTrue(Screens.await(() -> "支付宝账号格式不正确".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", user().get("mobile").getAsString());
        assertEquals("", user().get("alipay").getAsString());
        assertEquals(View.VISIBLE, index.findViewById(R.id.tv_bind2).getVisibility());
    }

    @Test
    public void sendsFeedbackFromTheProfile() throws Exception {
        // The mobile is stored before the profile opens, so both the profile and the feedback
        // screen show it.
        user().addProperty("mobile", "13810012345");
        MoneyIndexActivity index = start(MoneyIndexActivity.class);
        assertTrue(Screens.await(() -> text(index, R.id.tv_member_phone).equals("13810012345")));
        index.findViewById(R.id.tv_commit).performClick();
        MoneyPersonDetailActivity feedback = follow(index, MoneyPersonDetailActivity.class);
        assertEquals("13810012345", text(feedback, R.id.tv_member_phone));
        ((EditText) feedback.findViewById(R.id.tv_msg)).setText("任务列表能按奖励排序吗？");
        feedback.findViewById(R.id.tv_commit).performClick();
        assertTrue(Screens.await(feedback::isFinishing));
        // The first feedback entry holds the body and the mobile the screen sent with it.
        JsonObject sent = money().getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals("任务列表能按奖励排序吗？", sent.get("body").getAsString());
        assertEquals("13810012345", sent.get("mobile").getAsString());
    }

    @Test
    public void listsTasksAndOrdersInFiveTabs() throws Exception {
        MoneyMissionsActivity missions = start(MoneyMissionsActivity.class);
        assertEquals(5, ((ViewPager) missions.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertTrue(Screens.await(() -> rows(missions, R.id.listView1) == 5));
        // Each task row is a map of display strings, with the reward already formatted.
        ListAdapter tasks = adapter(missions, R.id.listView1);
        assertEquals("浏览悦读书城并阅读三章", ((java.util.Map<?, ?>) tasks.getItem(0)).get("taskTitle"));
        assertEquals("奖励: 1.5元", ((java.util.Map<?, ?>) tasks.getItem(0)).get("credits"));

        // Index 0 of both arrays is never read, since tab 0 was checked above and the loop starts
        // at tab 1; tabs 1 to 4 expect 0, 1, 2 and 1 rows.
        int[] lists = {0, R.id.listView2, R.id.listView3, R.id.listView4, R.id.listView5};
        int[] expected = {0, 0, 1, 2, 1};
        for (int tab = 1; tab <= 4; tab++) {
            ((ViewPager) missions.findViewById(R.id.viewpager)).setCurrentItem(tab);
            // The lambda needs a final copy of the loop variable.
            final int t = tab;
            assertTrue("tab " + tab, Screens.await(() -> adapter(missions, lists[t]) != null
                    && rows(missions, lists[t]) == expected[t]));
        }
        // A failed order opens its detail with the reviewer's remark.
        click(missions, R.id.listView5, 0);
        Intent failed = shadowOf(missions).getNextStartedActivity();
        assertEquals("8004", failed.getStringExtra("oid"));
        assertEquals("截图里看不到备份的照片", failed.getStringExtra("remark"));
        MoneyMissionDetailActivity detail = Robolectric.buildActivity(MoneyMissionDetailActivity.class, failed).setup().get();
        assertTrue(Screens.await(() -> text(detail, R.id.tv_title).equals("下载相册管家并备份照片")));
        assertEquals("返回任务列表", text(detail, R.id.tv_get_mission));
        assertEquals("截图里看不到备份的照片", text(detail, R.id.tv_remark));
    }

    @Test
    public void takesAWebTaskVisitsItsPagesAndHandsItInForReview() throws Exception {
        MoneyMissionsActivity missions = start(MoneyMissionsActivity.class);
        assertTrue(Screens.await(() -> rows(missions, R.id.listView1) == 5));
        click(missions, R.id.listView1, 0);
        Intent toDetail = shadowOf(missions).getNextStartedActivity();
        MoneyMissionDetailActivity detail = Robolectric.buildActivity(MoneyMissionDetailActivity.class, toDetail).setup().get();
        assertTrue(Screens.await(() -> text(detail, R.id.tv_title).equals("浏览悦读书城并阅读三章")));
        assertEquals("奖励: 1.5元", text(detail, R.id.tv_credits));

        detail.findViewById(R.id.tv_get_mission).performClick();
        // Taking the task creates an order with status "0" and turns the button into "做任务".
        assertTrue(Screens.await(() -> text(detail, R.id.tv_get_mission).equals("做任务")));
        String orderId = detail.orderId;
        assertEquals("0", order(orderId).get("status").getAsString());

        detail.findViewById(R.id.tv_get_mission).performClick();
        Intent toWeb = shadowOf(detail).getNextStartedActivity();
        assertEquals(MoneyWebActivity.class.getName(), toWeb.getComponent().getClassName());
        // The second tap opens the web screen for a type 1 task.
        assertEquals("1", toWeb.getStringExtra("taskType"));
        MoneyWebActivity web = Robolectric.buildActivity(MoneyWebActivity.class, toWeb).setup().get();
        android.webkit.WebView page = (android.webkit.WebView) web.findViewById(R.id.webView1);
        // The WebView reports the task page it opened and the link followed from it.
        shadowOf(page).getWebViewClient().onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        page.loadUrl("http://m.shop-service.example:7023/money/pages/next-read.html");
        Screens.await(() -> true);
        web.findViewById(R.id.tv_commit).performClick();
        popup().getContentView().findViewById(R.id.btn_ok).performClick();
        assertTrue(Screens.await(web::isFinishing));
        // Handing in finishes the web screen and leaves the order at status "2" with one log entry
        // for each page.
        assertEquals(2, order(orderId).getAsJsonArray("log").size());
        assertEquals("2", order(orderId).get("status").getAsString());

        // The result travels back: the detail closes and the list moves to "under review".
        shadowOf(detail).receiveResult(toWeb, Activity.RESULT_OK, shadowOf(web).getResultIntent());
        assertTrue(detail.isFinishing());
        shadowOf(missions).receiveResult(toDetail, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        assertEquals(2, ((ViewPager) missions.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(Screens.await(() -> adapter(missions, R.id.listView3) != null && rows(missions, R.id.listView3) == 2));
    }

    @Test
    public void aTakenTaskCanBeGivenUpAndASoldOutOneCannotBeTaken() throws Exception {
        // Taking a type 3 task turns its button into the upload step.
        MoneyMissionDetailActivity detail = detail("303", "3");
        detail.findViewById(R.id.tv_get_mission).performClick();
        assertTrue(Screens.await(() -> text(detail, R.id.tv_get_mission).equals("上传图片")));
        String orderId = detail.orderId;

        // Reopened with the new order id and status "0", the detail offers cancelling, which needs
        // a confirmation.
        Intent inProgress = new Intent(RuntimeEnvironment.getApplication(), MoneyMissionDetailActivity.class)
                .putExtra("tid", "303").putExtra("oid", orderId).putExtra("checkStatus", "0")
                .putExtra("status", "0").putExtra("type", "3");
        MoneyMissionDetailActivity again = Robolectric.buildActivity(MoneyMissionDetailActivity.class, inProgress).setup().get();
        assertTrue(Screens.await(() -> text(again, R.id.tv_title).length() > 0));
        again.findViewById(R.id.tv_cancel).performClick();
        confirm();
        assertTrue(Screens.await(again::isFinishing));
        assertEquals("成功取消任务!", ShadowToast.getTextOfLatestToast());
        // A cancelled order is stored with status "3".
        assertEquals("3", order(orderId).get("status").getAsString());

        MoneyMissionDetailActivity soldOut = detail("306", "1");
        int orders = money().getAsJsonArray("orders").size();
        soldOut.findViewById(R.id.tv_get_mission).performClick();
        // Task 306 is refused as sold out: the button keeps its label and no order is added.
        assertTrue(Screens.await(() -> "该任务今日份额已被抢光，请稍后再试".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("领取任务", text(soldOut, R.id.tv_get_mission));
        assertEquals(orders, money().getAsJsonArray("orders").size());
    }

    @Test
    public void downloadsTheAppOfAnAppTaskAndFinishesItOnceInstalled() throws Exception {
        // Android binds DownloadService for ZGApplication; here the test hands over its binder.
        bindDownloadService();
        // Taking a type 2 task offers the download; tapping again starts it and shows the
        // downloading label.
        MoneyMissionDetailActivity detail = detail("302", "2");
        detail.findViewById(R.id.tv_get_mission).performClick();
        assertTrue(Screens.await(() -> text(detail, R.id.tv_get_mission).equals("立即下载")));
        detail.findViewById(R.id.tv_get_mission).performClick();
        assertEquals("正在下载", text(detail, R.id.tv_get_mission));

        // When the download ends, a VIEW intent with the package MIME type points at kuaipao.apk
        // in external storage, 48 KiB long (49152 bytes).
        Intent install = next(detail);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "kuaipao.apk").getCanonicalPath(), apk.getCanonicalPath());
        assertEquals(48 * 1024, apk.length());
        assertEquals("已下载", text(detail, R.id.tv_1));

        // The installer reports the new package.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.kuaipao")));
        // The package-added broadcast finishes the detail with isFinish set and the order at
        // status "2".
        assertTrue(Screens.await(detail::isFinishing));
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("isFinish", false));
        assertEquals("2", order(detail.orderId).get("status").getAsString());
    }

    @Test
    public void uploadsPickedPhotosForAScreenshotTask() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        long now = System.currentTimeMillis();
        // rows is static and outlives each test, so it is emptied before this test's photos are
        // added.
        Gallery.rows.clear();
        for (int i = 0; i < 2; i++) {
            File f = new File(dir, "shot" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Each photo is written as a real 480 by 640 JPEG so that the file a row points to
                // exists.
                Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            // The values follow the column order of Gallery.query: id, path, title, added and
            // modified in seconds, taken in milliseconds with the second shot 60 s older,
            // latitude, longitude, orientation, width and height.
            Gallery.rows.add(new Object[] {i + 1, f.getPath(), "shot" + i, now / 1000, now / 1000, now - i * 60000, 0.0, 0.0, 0, 480, 640});
        }
        // Registering under the "media" authority routes MediaStore image queries to Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");

        MoneyMissionDetailActivity detail = detail("303", "3");
        detail.findViewById(R.id.tv_get_mission).performClick();
        assertTrue(Screens.await(() -> text(detail, R.id.tv_get_mission).equals("上传图片")));
        detail.findViewById(R.id.tv_get_mission).performClick();
        // The popup's OK opens the photo list, whose intent the test builds by hand.
        popup().getContentView().findViewById(R.id.btn_ok).performClick();
        Intent toPhotos = shadowOf(detail).getNextStartedActivity();
        AddPhotoListActivity photos = Robolectric.buildActivity(AddPhotoListActivity.class, toPhotos).setup().get();
        ListView days = (ListView) photos.findViewById(R.id.photoListView);
        assertTrue(Screens.await(() -> {
            // The list is laid out again on each poll so its rows and their grids build child
            // views to count.
            layOut(photos);
            return days.getChildCount() == 1
                    && ((android.widget.GridView) days.getChildAt(0).findViewById(R.id.addPhotoListItemGridView)).getChildCount() == 2;
        }));
        // The left control of the day row selects the day's photos, so both paths come back.
        days.getChildAt(0).findViewById(R.id.addPhotoListLeft).performClick();
        photos.findViewById(R.id.addPhotolistOKImageButton).performClick();
        // The latest toast serves as the failure message if the photo screen does not finish.
        assertTrue(ShadowToast.getTextOfLatestToast(), Screens.await(photos::isFinishing));
        assertEquals(2, shadowOf(photos).getResultIntent().getStringArrayListExtra("picPathList").size());

        shadowOf(detail).receiveResult(toPhotos, Activity.RESULT_OK, shadowOf(photos).getResultIntent());
        // With the photos handed back, confirming uploads them: the order reaches status "2" with
        // two pictures and the detail finishes with isFinish set.
        popup().getContentView().findViewById(R.id.btn_ok).performClick();
        assertTrue(Screens.await(detail::isFinishing));
        JsonObject order = order(detail.orderId);
        assertEquals("2", order.get("status").getAsString());
        assertEquals(2, order.getAsJsonArray("pics").size());
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("isFinish", false));
    }

    @Test
    public void showsATasksExampleImage() throws Exception {
        MoneyMissionDetailActivity detail = detail("304", "4");
        // A type 4 task shows its example pictures; the strip holds two.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_pics).getVisibility());
        android.widget.LinearLayout gallery = (android.widget.LinearLayout) detail.findViewById(R.id.hsv_image);
        assertEquals(2, gallery.getChildCount());
        gallery.getChildAt(1).findViewById(R.id.iv1).performClick();
        Intent toImage = shadowOf(detail).getNextStartedActivity();
        assertEquals("http://m.shop-service.example:7023/money/pics/304-2.png", toImage.getStringExtra("url"));
        MoneyImageActivity image = Robolectric.buildActivity(MoneyImageActivity.class, toImage).setup().get();
        android.widget.ImageView picture = (android.widget.ImageView) image.contentLinearLayout.getChildAt(0);
        // The image screen loads its picture later, so the test waits for a drawable.
        assertTrue(Screens.await(() -> picture.getDrawable() != null));
    }

    @Test
    public void theOfferWallsShowNoWallAndZeroPoints() throws Exception {
        MoneyMissionsActivity missions = start(MoneyMissionsActivity.class);
        missions.findViewById(R.id.lianmengRelativeLayout).performClick();
        Intent toWalls = shadowOf(missions).getNextStartedActivity();
        ActivityController<MoneyMissionLianMengActivity> shown =
                Robolectric.buildActivity(MoneyMissionLianMengActivity.class, toWalls).setup();
        MoneyMissionLianMengActivity walls = shown.get();
        // The first wall label shows 0 with the 金币 unit at once; the second loads later.
        assertEquals("百度积分墙 :    0金币", text(walls, R.id.tv_baidu));
        assertTrue(Screens.await(() -> text(walls, R.id.tv_youmi).equals("有米积分墙 :    0.0积分")));

        walls.findViewById(R.id.baiduRelativeLayout).performClick();
        Intent toBaidu = shadowOf(walls).getNextStartedActivity();
        MoneyMissionBaiduActivity baidu = Robolectric.buildActivity(MoneyMissionBaiduActivity.class, toBaidu).setup().get();
        Screens.await(() -> true);
        baidu.findViewById(R.id.iv_back).performClick();
        assertTrue(Screens.await(baidu::isFinishing));
        Intent result = shadowOf(baidu).getResultIntent();
        assertEquals(0, result.getIntExtra("points", -1));
        // The wall screen's result carries 0 points; handing it back and cycling pause and resume
        // shows the same 0 with the 积分 unit.
        shadowOf(walls).receiveResult(toBaidu, Activity.RESULT_OK, result);
        shown.pause().resume();
        assertEquals("百度积分墙 :    0积分", text(walls, R.id.tv_baidu));
    }

    @Test
    public void exchangesTheAvailableCreditsToAlipay() throws Exception {
        user().addProperty("mobile", "13810012345");
        user().addProperty("alipay", "wangzg@example.com");
        MoneyPointsActivity points = start(MoneyPointsActivity.class);
        // With mobile and account bound, the screen shows 4.2元 available to withdraw along with
        // the other seeded amounts.
        assertTrue(Screens.await(() -> text(points, R.id.tv_2).equals("4.2元")));
        assertEquals("0.0元", text(points, R.id.tv_3));
        assertEquals("7.2元", text(points, R.id.tv_4));
        assertEquals("2.5元", text(points, R.id.tv_5));

        points.findViewById(R.id.tv_commit).performClick();
        PopupWindow pop = popup();
        // The confirmation popup shows the account the money goes to.
        assertEquals("wangzg@example.com", ((TextView) pop.getContentView().findViewById(R.id.tv_3)).getText().toString());
        pop.getContentView().findViewById(R.id.btn_ok).performClick();
        // After a withdrawal the 4.2元 moves from the first amount to the second, which had been
        // 0.0元.
        assertTrue(Screens.await(() -> text(points, R.id.tv_3).equals("4.2元")));
        assertEquals("0.0元", text(points, R.id.tv_2));
        assertEquals("提现成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exchangingMoreThanHeldOrWithoutAnAccountIsRefused() throws Exception {
        MoneyPointsActivity unbound = start(MoneyPointsActivity.class);
        assertTrue(Screens.await(() -> text(unbound, R.id.tv_2).equals("4.2元")));
        unbound.findViewById(R.id.tv_commit).performClick();
        // Without a bound mobile and account, withdrawing is refused with a toast that points to
        // the profile.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请去【个人信息】中完善"));

        user().addProperty("mobile", "13810012345");
        user().addProperty("alipay", "wangzg@example.com");
        MoneyPointsActivity points = start(MoneyPointsActivity.class);
        assertTrue(Screens.await(() -> text(points, R.id.tv_2).equals("4.2元")));
        // Meanwhile part of it was withdrawn elsewhere.
        JsonObject elsewhere = money().getAsJsonArray("transfers").get(0).getAsJsonObject().deepCopy();
        elsewhere.addProperty("status", 0);
        money().getAsJsonArray("transfers").add(elsewhere);
        int transfers = money().getAsJsonArray("transfers").size();
        points.findViewById(R.id.tv_commit).performClick();
        popup().getContentView().findViewById(R.id.btn_ok).performClick();
        assertTrue(Screens.await(() -> "可提现积分不足".equals(ShadowToast.getTextOfLatestToast())));
        // The refused withdrawal adds no transfer.
        assertEquals(transfers, money().getAsJsonArray("transfers").size());
    }

    @Test
    public void showsTheWithdrawalHistoryAndOneRecord() throws Exception {
        MoneyPointsActivity points = start(MoneyPointsActivity.class);
        points.findViewById(R.id.tv_list).performClick();
        MoneyPointsListActivity list = follow(points, MoneyPointsListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.listView1);
        assertTrue(Screens.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1));
        View row = rows.getAdapter().getView(0, null, rows);
        // The single record's intent carries 300 and 3.0元 with the account and status; the record
        // screen shows the status as a visible line.
        rows.performItemClick(row, 0, 0);
        Intent toRecord = shadowOf(list).getNextStartedActivity();
        assertEquals("300", toRecord.getStringExtra("arg1"));
        assertEquals("3.0元", toRecord.getStringExtra("arg2"));
        assertEquals("wangzg@example.com", toRecord.getStringExtra("arg3"));
        assertEquals("打款完成", toRecord.getStringExtra("arg4"));
        MoneyPointsDetailActivity record = Robolectric.buildActivity(MoneyPointsDetailActivity.class, toRecord).setup().get();
        assertNotNull(find(record.getWindow().getDecorView(), TextView.class, "状态：打款完成"));
    }

    @Test
    public void showsWhereTheCreditsCameFrom() throws Exception {
        MoneyPointsActivity points = start(MoneyPointsActivity.class);
        points.findViewById(R.id.laiyuanTextView).performClick();
        MoneyPointsLaiyuanListActivity sources = follow(points, MoneyPointsLaiyuanListActivity.class);
        ListView rows = (ListView) sources.findViewById(R.id.listView1);
        assertTrue(Screens.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2));
        // Row 0 is the newest of the two sources, with its title and price as display strings.
        java.util.Map<?, ?> newest = (java.util.Map<?, ?>) rows.getAdapter().getItem(0);
        assertEquals("百度  :  百度手机助手", newest.get("title"));
        assertEquals("0.5元", newest.get("price"));
    }

    @Test
    public void showsTheProgrammesNotice() throws Exception {
        MoneyNoticeActivity notice = start(MoneyNoticeActivity.class);
        // The notice text must appear on a shown TextView.
        assertNotNull(find(notice.getWindow().getDecorView(), TextView.class, notice.getString(R.string.money_notice_text)));
    }

    // ---- helpers ----

    /** The gallery of the device: MediaStore's images, as MediaImageDAO reads them. */
    public static class Gallery extends QueryOnlyProvider {
        /**
         * Filled by each test and read by every query of the provider instance Robolectric
         * registers.
         */
        static final java.util.List<Object[]> rows = new java.util.ArrayList<Object[]>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // query ignores the uri, projection, selection and sort order and returns every row;
            // each row needs eleven values in this column order.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE,
                    MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT});
            for (Object[] row : rows) {
                c.addRow(row);
            }
            return c;
        }
    }

    /** Opened from the "mine" tab of the older main screen, which the home tab's banner opens. */
    private static <T extends Activity> T start(Class<T> screen) throws Exception {
        // Banner 3 opens the older main screen; tab 3 is "mine", which loads its entries later,
        // hence the wait for linear_zc.
        MainActivity main = start(MainActivity.class, fromBanner(3, null));
        ((android.view.ViewGroup) main.findViewById(R.id.tabLinearLayout)).getChildAt(3).performClick();
        assertTrue(Screens.await(() -> main.findViewById(R.id.linear_zc) != null && main.findViewById(R.id.linear_zc).isShown()));
        // Each screen maps to its entry in the tab; any other class, such as the notice, uses
        // linear_10.
        int entry = screen == MoneyIndexActivity.class ? R.id.linear_zc : screen == MoneyMissionsActivity.class ? R.id.linear_9
                : screen == MoneyPointsActivity.class ? R.id.linear_8 : R.id.linear_10;
        main.findViewById(entry).performClick();
        return start(screen, next(main));
    }

    /** A task opened from the "take a task" tab, loaded. */
    private static MoneyMissionDetailActivity detail(String taskId, String type) throws Exception {
        // The type extra picks the task kind that the detail screen handles.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), MoneyMissionDetailActivity.class)
                .putExtra("tid", taskId).putExtra("type", type);
        MoneyMissionDetailActivity detail = Robolectric.buildActivity(MoneyMissionDetailActivity.class, it).setup().get();
        // The title must be loaded and differ from the layout's default text 任务标题.
        assertTrue(Screens.await(() -> text(detail, R.id.tv_title).length() > 0 && !text(detail, R.id.tv_title).equals("任务标题")));
        return detail;
    }

    /** Taps a bind link, types into its popup and confirms twice. */
    private static void bind(MoneyIndexActivity index, int link, String value) {
        index.findViewById(link).performClick();
        // The popup's field gets the value, then confirm answers the dialog that follows.
        answerPopup(R.id.et_add_group, value);
        confirm();
    }

    /** A shown TextView with exactly this text, or null. */
    private static View find(View v, Class<?> type, String text) {
        // Depth-first, in child order: the first shown match wins, and hidden views are skipped.
        if (type.isInstance(v) && v.isShown() && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) v).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ListAdapter adapter(Activity a, int id) {
        // The pull-to-refresh widget wraps the ListView whose adapter holds the rows.
        return adapter(((PullToRefreshListView) a.findViewById(id)).getRefreshableView());
    }

    private static int rows(Activity a, int id) {
        return count(((PullToRefreshListView) a.findViewById(id)).getRefreshableView());
    }

    private static void click(Activity a, int id, int position) {
        ListView lv = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
        View row = adapter(a, id).getView(position, null, lv);
        // ListView item positions count header views, so the header count is added; the id passed
        // is the data position.
        lv.performItemClick(row, position + lv.getHeaderViewsCount(), position);
    }

    private static void layOut(Activity a) {
        View root = a.getWindow().getDecorView();
        // A fixed 480 by 800 exact size lets the lists create their child views.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    private static JsonObject money() {
        // The programme's whole state lives under the store's "money" object.
        return server.store().object("money");
    }

    private static JsonObject user() {
        // The programme user the logged-in account maps to, keyed "3201" in the store.
        return money().getAsJsonObject("users").getAsJsonObject("3201");
    }

    private static JsonObject order(String id) {
        // Orders are matched by their orderId field.
        return Store.find(money().getAsJsonArray("orders"), "orderId", id);
    }
}
