/*
 * Drives the coupon screens end to end under Robolectric against the server that AppTest provides,
 * whose store is reset before each test. Tests open activities with the shared helpers start,
 * next, popup, click, type and answerPopup, wait for the server's answers with Screens.await, and
 * then check both the views and the JSON kept in the server's store. Results between screens are
 * passed by hand: a child's result intent is fed to its parent through receiveResult. openFromTab
 * keeps the editor's intent and the manage screen in static fields that backToManage reads, so
 * backToManage must come after an openFromTab in the same test.
 */
package com.obmevia.zhanggui.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obmevia.zhanggui.AppTest;
import com.obmevia.zhanggui.Screens;
import com.obmevia.zhanggui.bean.CouponBean;
import com.obmevia.zhanggui.stub.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Coupons, against the stand-in backend's coupons and send logs. */
public class CouponsTest extends AppTest {

    /** Every test starts from the seed: coupons, sends and the balance are state the tests change. */
    @Before
    public void freshServer() throws Exception {
        // Because this runs before every test, counts and balances read from the store inside a
        // test always start from the same seed.
        restartServer();
    }

    // ---- jobs ----------------------------------------------------------------------------------

    @Test
    public void sendsACouponToAllMembersByChannelSmsAndLogsTheSend() throws Exception {
        CouponActivity send = sendScreen();
        ListView list = (ListView) send.findViewById(R.id.listView1);

        chooseCoupon(send, position(list, "新客8折券")); // through its detail screen
        send.findViewById(R.id.iv_add_member).performClick();
        // tv_0 in the member picker chooses all members; the send log's target "all" confirms it.
        click(popup().getContentView(), R.id.tv_0);
        // Counts are taken before sending, so the checks compare deltas: one more log, and a
        // balance lower by the number of recipients.
        int logs = logs().size();
        int balance = server.store().shop().get("sms_balance").getAsInt();
        send.findViewById(R.id.iv_send).performClick();
        assertTrue(Screens.await(() -> logs().size() == logs + 1));

        // The new log is appended, so it sits at the index equal to the old size.
        JsonObject log = logs().get(logs).getAsJsonObject();
        assertEquals("coupon", log.get("type").getAsString());
        assertEquals("501", log.getAsJsonObject("coupon").get("id").getAsString());
        assertEquals("all", log.get("target").getAsString());
        assertEquals(30, log.getAsJsonArray("recipients").size());
        // Each recipient costs one unit of the SMS balance: 30 recipients lower it by 30.
        assertEquals(balance - 30, server.store().shop().get("sms_balance").getAsInt());
        // Until the answer arrives the popup may still be the member picker, which has no
        // titleTextView, so the view's presence is checked before its text.
        assertTrue(Screens.await(() -> popup().getContentView().findViewById(R.id.titleTextView) != null
                && text(popup().getContentView(), R.id.titleTextView).equals("发送成功")));
        assertTrue(text(popup().getContentView(), R.id.desTextView).contains("30位会员"));
    }

    @Test
    public void sendsACouponToAChosenGroup() throws Exception {
        CouponActivity send = sendScreen();
        ListView list = (ListView) send.findViewById(R.id.listView1);
        chooseCoupon(send, position(list, "新客8折券"));
        send.findViewById(R.id.iv_add_member).performClick();
        // tv_1 opens the group chooser instead of picking every member.
        click(popup().getContentView(), R.id.tv_1);
        View groups = popup().getContentView();
        ListView groupList = (ListView) groups.findViewById(R.id.lv_group);
        // The groups load from the server, so the list is awaited until its adapter exists and
        // holds the seed's three groups.
        assertTrue(Screens.await(() -> groupList.getAdapter() != null && groupList.getAdapter().getCount() == 3));
        first(row(groupList, 0), android.widget.CheckBox.class).performClick(); // 老顾客, 5 members
        click(groups, R.id.btn_ok);
        // The summary label counts both the groups and their members: one group, five people.
        assertEquals("1个群组 (共5人)", text(send.getWindow().getDecorView(), R.id.tv_phone));
        int logs = logs().size();
        send.findViewById(R.id.iv_send).performClick();
        assertTrue(Screens.await(() -> logs().size() == logs + 1));
        JsonObject log = logs().get(logs).getAsJsonObject();
        assertEquals("groups", log.get("target").getAsString());
        assertEquals(5, log.getAsJsonArray("recipients").size());
    }

    @Test
    public void theDetailScreenShowsAPackageCouponsGoodsAndSaving() throws Exception {
        CouponActivity send = sendScreen();
        ListView list = (ListView) send.findViewById(R.id.listView1);
        CouponDetailActivity detail = chooseCoupon(send, position(list, "双人下午茶套餐"));
        View root = detail.getWindow().getDecorView();
        assertEquals("双人下午茶套餐", text(root, R.id.couponNameTextView));
        assertEquals("有效期：领取后15天内有效", text(root, R.id.effectiveDateTextView));
        assertEquals("发行量：50张", text(root, R.id.circulationTextView));
        assertEquals("49.9", text(root, R.id.totalPriceTextView1));
        assertTrue(text(root, R.id.cutPriceTextView).contains("14.1"));
        assertEquals(2, ((ListView) detail.findViewById(R.id.goodsListViewCompat)).getAdapter().getCount());
        assertEquals("悦来茶馆（人民路店）", text(root, R.id.setNameTextView));
        // Once the detail screen's result is handed back, the send screen's title shows the chosen
        // coupon's name.
        assertEquals("双人下午茶套餐", text(send.getWindow().getDecorView(), R.id.titleTextView));
    }

    @Test
    public void makesACouponFromTheSendScreenAndItJoinsTheListAndThePortal() throws Exception {
        CouponActivity send = sendScreen();
        ListView list = (ListView) send.findViewById(R.id.listView1);
        send.findViewById(R.id.makeCouponImageView).performClick();
        // rb_coupon_one picks the single coupon form, which the next intent carries as page 1.
        click(popup().getContentView(), R.id.rb_coupon_one);
        Intent intent = next(send);
        assertEquals(1, intent.getIntExtra("page", -1));
        MakeCouponActivity make = start(MakeCouponActivity.class, intent);
        // The form's content is shown only once it has loaded. Filling it earlier would act on
        // hidden views.
        assertTrue(Screens.await(() -> make.findViewById(R.id.contentLinearLayout).getVisibility() == View.VISIBLE));
        fillCoupon(make, "周末买一送一");
        saveAndConfirm(make);
        assertTrue(make.isFinishing());
        Intent result = shadowOf(make).getResultIntent();
        CouponBean made = (CouponBean) result.getSerializableExtra("couponBean");
        // The result bean's id is used to fetch what the server actually stored.
        JsonObject saved = coupon(made.getCouponId());
        assertEquals("周末买一送一", saved.get("name").getAsString());
        // 7 days and a maximum of 20 are what fillCoupon typed; the three rules are the defaults
        // the form received.
        assertEquals(7, saved.get("relativeValidDays").getAsInt());
        assertEquals(20, saved.get("maxIssueVolume").getAsInt());
        assertEquals(3, saved.getAsJsonArray("rules").size());
        // The portal flag may be set after the save completes, so it is polled rather than read
        // once.
        assertTrue(Screens.await(() -> saved.get("portal").getAsBoolean()));

        int before = list.getAdapter().getCount();
        // Handing the result to the send screen is expected to add the new coupon at the top: the
        // count grows by one and item 0 is the new coupon.
        shadowOf(send).receiveResult(intent, Activity.RESULT_OK, result);
        assertEquals(before + 1, list.getAdapter().getCount());
        assertEquals("周末买一送一", ((CouponBean) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void makesAPackageCouponWithItsGoodsFromTheManageScreen() throws Exception {
        ManageCouponActivity manage = manage();
        manage.findViewById(R.id.makeCouponImageView).performClick();
        RadioGroup kinds = (RadioGroup) popup().getContentView().findViewById(R.id.radioGroup);
        // The second radio button picks the package coupon form, which the next intent carries as
        // page 2.
        kinds.getChildAt(1).performClick();
        Intent intent = next(manage);
        assertEquals(2, intent.getIntExtra("page", -1));
        MakeGroupCouponActivity make = start(MakeGroupCouponActivity.class, intent);
        assertTrue(Screens.await(() -> make.findViewById(R.id.contentLinearLayout).getVisibility() == View.VISIBLE));
        fillCoupon(make, "咖啡双人餐");
        // Two lattes (one tap on the plus) and one cake. The package price of 45 is then typed in
        // the total price popup.
        addGood(make, "拿铁", "杯", "30", 2);
        addGood(make, "蛋糕", "块", "25", 1);
        make.findViewById(R.id.totalPriceTextView).performClick();
        answerPopup(R.id.et_add_coupon_name, "45");
        assertTrue(text(make.getWindow().getDecorView(), R.id.cutPriceTextView).contains("10.0"));
        saveAndConfirm(make);
        CouponBean made = (CouponBean) shadowOf(make).getResultIntent().getSerializableExtra("couponBean");
        JsonObject saved = coupon(made.getCouponId());
        assertEquals(45.0, saved.get("goods_price").getAsDouble(), 0.001);
        JsonArray goods = saved.getAsJsonArray("goods");
        // The quantity is stored as the count followed by the unit: 2 and 杯 give "2杯".
        assertEquals("2杯", goods.get(0).getAsJsonObject().get("quantity").getAsString());
        assertEquals("蛋糕", goods.get(1).getAsJsonObject().get("name").getAsString());

        shadowOf(manage).receiveResult(intent, Activity.RESULT_OK, shadowOf(make).getResultIntent());
        // Item 1, not 0, because row 0 of the manage screen's lists is the header placeholder.
        assertEquals("咖啡双人餐", ((CouponBean) listOfTab(manage, 0).getAdapter().getItem(1)).getName());
    }

    @Test
    public void aPackagesSavingIsCutToTheCentWithoutLosingOne() throws Exception {
        ManageCouponActivity manage = manage();
        manage.findViewById(R.id.makeCouponImageView).performClick();
        ((RadioGroup) popup().getContentView().findViewById(R.id.radioGroup)).getChildAt(1).performClick();
        MakeGroupCouponActivity make = start(MakeGroupCouponActivity.class, next(manage));
        assertTrue(Screens.await(() -> make.findViewById(R.id.contentLinearLayout).getVisibility() == View.VISIBLE));
        // 19.99 − 15 in double arithmetic is 4.98999…, so cutting that to the cent would show
        // 4.98. The screen is expected to show 4.99.
        addGood(make, "拿铁", "杯", "19.99", 1);
        make.findViewById(R.id.totalPriceTextView).performClick();
        answerPopup(R.id.et_add_coupon_name, "15");
        assertTrue(text(make.getWindow().getDecorView(), R.id.cutPriceTextView).contains("4.99"));
    }

    @Test
    public void theManageScreenSortsCouponsIntoItsFourTabs() throws Exception {
        ManageCouponActivity manage = manage();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) manage.findViewById(R.id.viewpager);
        String[] names = {"新客8折券", "会员储值礼", "开业酬宾券", "五一假期券"};
        // For each of the four tabs, the count title must read 共n张, and the tab must hold its
        // named seed coupon among rows 1..n, past the header.
        for (int tab = 0; tab < 4; tab++) {
            pager.setCurrentItem(tab);
            int n = tabCount(manage, tab);
            assertEquals("共" + n + "张", text(manage.getWindow().getDecorView(), R.id.numTitleText));
            boolean found = false;
            for (int i = 1; i <= n; i++) {
                found |= names[tab].equals(((CouponBean) listOfTab(manage, tab).getAdapter().getItem(i)).getName());
            }
            assertTrue(names[tab], found);
        }
        assertEquals(1, tabCount(manage, 2)); // 开业酬宾券: 3 of 3 sent
        // The expired tab holds a single coupon in the seed.
        assertEquals(1, tabCount(manage, 3));
    }

    @Test
    public void freezingMovesACouponToTheFrozenTabAndUnfreezingBack() throws Exception {
        ManageCouponActivity manage = manage();
        // The frozen tab's count is taken before freezing, so both moves can be checked against
        // it.
        int frozen = tabCount(manage, 1);
        EditCouponActivity edit = openFromTab(manage, R.id.viewpager, 0, "下午茶立减10元");
        edit.findViewById(R.id.frozenImageView).performClick();
        // The label image appears once the server has confirmed the freeze.
        assertTrue(Screens.await(() -> edit.findViewById(R.id.labelImageView).getVisibility() == View.VISIBLE));
        assertEquals(1, coupon("502").get("frozen").getAsInt());
        edit.findViewById(R.id.iv_back).performClick();
        // The back button sets RESULT_OK, which is what makes the manage screen reload its tabs.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        backToManage(edit);
        assertTrue(Screens.await(() -> tabCount(manage, 1) == frozen + 1));

        // The same coupon is now looked up in the frozen tab, so the editor opens with editKind 1.
        EditCouponActivity again = openFromTab(manage, R.id.viewpager, 1, "下午茶立减10元");
        again.findViewById(R.id.frozenImageView).performClick();
        assertTrue(Screens.await(() -> again.findViewById(R.id.labelImageView).getVisibility() == View.GONE));
        assertEquals(0, coupon("502").get("frozen").getAsInt());
        again.findViewById(R.id.iv_back).performClick();
        backToManage(again);
        assertTrue(Screens.await(() -> tabCount(manage, 1) == frozen));
    }

    @Test
    public void editsACouponsNameAndDeletesAnUnsentOne() throws Exception {
        ManageCouponActivity manage = manage();
        EditCouponActivity edit = openFromTab(manage, R.id.viewpager, 0, "下午茶立减10元");
        // The editor must be switched into edit mode before the name field will open its popup.
        edit.findViewById(R.id.editImageView).performClick();
        edit.findViewById(R.id.couponNameTextView).performClick();
        answerPopup(R.id.et_add_coupon_name, "下午茶立减15元");
        edit.findViewById(R.id.saveImageView).performClick();
        assertTrue(Screens.await(() -> "保存优惠券成功！".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("下午茶立减15元", coupon("502").get("name").getAsString());

        edit.findViewById(R.id.deleteImageView).performClick();
        click(popup().getContentView(), R.id.btn_ok);
        // Deletion is confirmed on the server first; the editor then finishes with the
        // deleteSucess extra, spelled as the screen sets it.
        assertTrue(Screens.await(() -> coupon("502") == null));
        assertTrue(Screens.await(edit::isFinishing));
        assertTrue(shadowOf(edit).getResultIntent().getBooleanExtra("deleteSucess", false));
        // The issuable count is taken before the result is handed back, so the reload is expected
        // to drop it by exactly one.
        int issuable = tabCount(manage, 0);
        backToManage(edit);
        assertTrue(Screens.await(() -> tabCount(manage, 0) == issuable - 1));
    }

    @Test
    public void thePackageCouponEditorSavesItsChanges() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditGroupCouponActivity.class);
        intent.putExtra("couponId", "503");
        intent.putExtra("editKind", 0);
        // The editor is opened directly by coupon id 503, so the test logs in itself instead of
        // going through the marketing tab.
        logIn();
        EditGroupCouponActivity edit = start(EditGroupCouponActivity.class, intent);
        // Polled until the stored name is shown, which means the coupon has loaded.
        assertTrue(Screens.await(() -> text(edit.getWindow().getDecorView(), R.id.couponNameTextView).equals("双人下午茶套餐")));
        edit.findViewById(R.id.editImageView).performClick();
        edit.findViewById(R.id.couponNameTextView).performClick();
        answerPopup(R.id.et_add_coupon_name, "三人下午茶套餐");
        edit.findViewById(R.id.saveImageView).performClick();
        assertTrue(Screens.await(() -> coupon("503").get("name").getAsString().equals("三人下午茶套餐")));
    }

    @Test
    public void theWifiPortalDropsItsInvalidCouponsAndTakesNewOnes() throws Exception {
        WiFiCouponActivity wifi = start(WiFiCouponActivity.class, fromMarketingTab(R.id.wifiRelativeLayout));
        ListView list = (ListView) wifi.findViewById(R.id.couponListView);
        assertTrue(Screens.await(() -> list.getAdapter().getCount() == 4));
        wifi.findViewById(R.id.imageView1).performClick(); // remove all invalid: frozen 504, expired 506
        click(popup().getContentView(), R.id.btn_ok);
        assertTrue(Screens.await(() -> !coupon("504").get("portal").getAsBoolean() && !coupon("506").get("portal").getAsBoolean()));
        // The valid coupon 501 must stay on the portal.
        assertTrue(coupon("501").get("portal").getAsBoolean());
        assertTrue(Screens.await(() -> list.getAdapter().getCount() == 2));

        wifi.findViewById(R.id.addRelativeLayout).performClick();
        Intent intent = next(wifi);
        WiFiCouponAddActivity add = start(WiFiCouponAddActivity.class, intent);
        ListView candidates = (ListView) add.findViewById(R.id.couponListView);
        assertTrue(Screens.await(() -> candidates.getAdapter().getCount() == 1)); // 502; 505 is sold out
        // Tapping the row's icon selects the candidate before imageView1 adds it.
        click(row(candidates, 0), R.id.iv_user_icon);
        add.findViewById(R.id.imageView1).performClick();
        assertTrue(Screens.await(() -> coupon("502").get("portal").getAsBoolean()));
        assertTrue(Screens.await(add::isFinishing));
        shadowOf(wifi).receiveResult(intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        // Two coupons were left after the removal; with the added one the portal list shows three.
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void theFullScreenEditorsHandBackWhatWasTyped() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MakeCouponEditNameActivity.class);
        // The kind extra selects which field this shared editor edits, as the title shows; the
        // current text arrives in the title extra.
        intent.putExtra("kind", 2);
        intent.putExtra("title", "新客8折券");
        MakeCouponEditNameActivity name = start(MakeCouponEditNameActivity.class, intent);
        View root = name.getWindow().getDecorView();
        assertEquals("编辑优惠券名称", text(root, R.id.titleCounponTextView));
        assertEquals("新客8折券", text(root, R.id.nameEditText));
        type(root, R.id.nameEditText, "新客7折券");
        click(root, R.id.saveCounponTextView);
        assertEquals("新客7折券", shadowOf(name).getResultIntent().getStringExtra("content"));

        intent = new Intent(RuntimeEnvironment.getApplication(), MakeCouponAddGuizeActivity.class).putExtra("kind", 1);
        MakeCouponAddGuizeActivity rule = start(MakeCouponAddGuizeActivity.class, intent);
        root = rule.getWindow().getDecorView();
        // An empty entry is refused with a toast, and the screen stays open.
        click(root, R.id.saveCounponTextView);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(rule.isFinishing());
        type(root, R.id.guizeEditText, "周末不可用");
        click(root, R.id.saveCounponTextView);
        assertEquals("周末不可用", shadowOf(rule).getResultIntent().getStringExtra("content"));

        MakeCouponEffectiveDateActivity effective = start(MakeCouponEffectiveDateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MakeCouponEffectiveDateActivity.class).putExtra("kind", 3));
        assertEquals("编辑有效期", text(effective.getWindow().getDecorView(), R.id.titleCounponTextView));
        MakeCouponUseDateActivity use = start(MakeCouponUseDateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MakeCouponUseDateActivity.class).putExtra("kind", 4));
        assertEquals("编辑使用时间", text(use.getWindow().getDecorView(), R.id.titleCounponTextView));
    }

    // ---- the rules the forms check, and the server's errors ---------------------------------------

    @Test
    public void theCouponFormRefusesAnEmptyNameAnEndBeforeTheStartAndAVolumeBelowOne() throws Exception {
        ManageCouponActivity manage = manage();
        manage.findViewById(R.id.makeCouponImageView).performClick();
        click(popup().getContentView(), R.id.rb_coupon_one);
        MakeCouponActivity make = start(MakeCouponActivity.class, next(manage));
        assertTrue(Screens.await(() -> make.findViewById(R.id.contentLinearLayout).getVisibility() == View.VISIBLE));
        // The request count is taken so the end of the test can prove that no refused input
        // reached the server.
        int requests = server.requests().size();

        make.findViewById(R.id.saveImageView).performClick();
        assertEquals("请输入优惠券名称", ShadowToast.getTextOfLatestToast());
        make.findViewById(R.id.couponNameTextView).performClick();
        // A name of only spaces is refused like an empty one, and the popup stays open for a new
        // entry.
        answerPopup(R.id.et_add_coupon_name, "  ");
        assertEquals("请输入优惠券名称", ShadowToast.getTextOfLatestToast());
        assertTrue(popup().isShowing());

        make.findViewById(R.id.effectiveDateTextView).performClick();
        View dates = popup().getContentView();
        java.util.Calendar now = java.util.Calendar.getInstance();
        ((android.widget.DatePicker) dates.findViewById(R.id.startDatePicker)).updateDate(now.get(java.util.Calendar.YEAR) + 1, 5, 10);
        ((android.widget.DatePicker) dates.findViewById(R.id.endDatePicker)).updateDate(now.get(java.util.Calendar.YEAR) + 1, 5, 1);
        click(dates, R.id.btn_ok);
        assertEquals("截止日期不能早于起始日期", ShadowToast.getTextOfLatestToast());
        // Switches to a number of days, where 0 is below the minimum of 1.
        click(dates, R.id.rb_day);
        type(dates, R.id.et_coupon_effect_date, "0");
        click(dates, R.id.btn_ok);
        assertEquals("请输入大于等于1的天数", ShadowToast.getTextOfLatestToast());

        make.findViewById(R.id.circulationTextView).performClick();
        View volume = popup().getContentView();
        click(volume, R.id.rb_max_limit);
        type(volume, R.id.et_coupon_circulation, "0");
        click(volume, R.id.btn_ok);
        assertEquals("请输入大于等于1的数量", ShadowToast.getTextOfLatestToast());
        // After a refused volume, the circulation label keeps its default string.
        assertEquals(make.getString(R.string.make_coupon_date_circulate), text(make.getWindow().getDecorView(), R.id.circulationTextView));
        // Gives any stray request time to land before the count is compared.
        Thread.sleep(200);
        assertEquals(requests, server.requests().size());
    }

    @Test
    public void theServersRefusalsAreShown() throws Exception {
        CouponActivity send = sendScreen();
        ListView list = (ListView) send.findViewById(R.id.listView1);
        chooseCoupon(send, position(list, "新客8折券"));
        send.findViewById(R.id.iv_add_member).performClick();
        click(popup().getContentView(), R.id.tv_0);
        // Changed in the store only, so the screen still offers the coupon and only the server can
        // refuse it.
        coupon("501").addProperty("frozen", 1); // frozen on another device since the list loaded
        int logs = logs().size();
        send.findViewById(R.id.iv_send).performClick();
        assertTrue(Screens.await(() -> "该优惠券已冻结、领完或过期，不能发送".equals(ShadowToast.getTextOfLatestToast())));
        // The refusal must leave no send log behind.
        assertEquals(logs, logs().size());
        // Restores the flag so the rest of the test sees coupon 501 as seeded.
        coupon("501").addProperty("frozen", 0);

        ManageCouponActivity manage = manage();
        JsonObject gone = coupon("506");
        server.store().list("coupons").remove(gone); // deleted elsewhere after the list loaded
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) manage.findViewById(R.id.viewpager);
        pager.setCurrentItem(3);
        ListView expired = listOfTab(manage, 3);
        // Row 1 is the first coupon, because row 0 is the header placeholder.
        expired.performItemClick(row(expired, 1), 1, 0);
        EditCouponActivity edit = start(EditCouponActivity.class, next(manage));
        assertTrue(Screens.await(() -> "优惠券不存在或已删除".equals(ShadowToast.getTextOfLatestToast())));
        // When the coupon is missing, the editor keeps its content hidden.
        assertEquals(View.GONE, edit.findViewById(R.id.contentLinearLayout).getVisibility());
        // Puts the removed coupon back, so the store again matches the seed.
        server.store().list("coupons").add(gone);
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** The send screen from the marketing tab, its coupons loaded. */
    private static CouponActivity sendScreen() throws Exception {
        CouponActivity send = start(CouponActivity.class, fromMarketingTab(R.id.sendcouponRelativeLayout));
        ListView list = (ListView) send.findViewById(R.id.listView1);
        // Waits until the coupons have loaded; the send screen's list has no header row.
        assertTrue(Screens.await(() -> list.getAdapter().getCount() > 0));
        return send;
    }

    private static ManageCouponActivity manage() throws Exception {
        ManageCouponActivity manage = start(ManageCouponActivity.class, fromMarketingTab(R.id.manageCouponRelativeLayout));
        // Ready means the progress view is gone and tab 0 holds more than its header row.
        assertTrue(Screens.await(() -> manage.findViewById(R.id.processRelativeLayout).getVisibility() == View.GONE
                && listOfTab(manage, 0).getAdapter().getCount() > 1));
        return manage;
    }

    /** The list of a tab (the screen keeps the four in fields listView1..listView4). */
    private static ListView listOfTab(ManageCouponActivity manage, int tab) {
        try {
            // The field name is built from tab + 1, so tab 0 reads listView1. Renaming those
            // fields makes every lookup fail with an AssertionError.
            java.lang.reflect.Field f = ManageCouponActivity.class.getDeclaredField("listView" + (tab + 1));
            f.setAccessible(true);
            return (ListView) f.get(manage);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Position of the coupon with this name in a list of the send screen. */
    private static int position(ListView list, String name) {
        // Starts at 0 because this list has no header. Fails with the name when no coupon matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((CouponBean) list.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    /** Switches to the tab, taps the named coupon and opens the editor the way the list does. */
    private static EditCouponActivity openFromTab(ManageCouponActivity manage, int pagerId, int tab, String name) throws Exception {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) manage.findViewById(pagerId);
        pager.setCurrentItem(tab);
        ListView list = listOfTab(manage, tab);
        int position = -1;
        // Starts at 1 to skip the header. If names repeat, the last match is taken.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((CouponBean) list.getAdapter().getItem(i)).getName())) {
                position = i;
            }
        }
        // A position above 0 proves that a real coupon row matched, not the header.
        assertTrue(name, position > 0);
        list.performItemClick(row(list, position), position, 0);
        Intent intent = next(manage);
        // The editor is told which tab it came from through editKind, which equals the tab index.
        assertEquals(tab, intent.getIntExtra("editKind", -1));
        EditCouponActivity edit = start(EditCouponActivity.class, intent);
        assertTrue(Screens.await(() -> edit.findViewById(R.id.contentLinearLayout).getVisibility() == View.VISIBLE));
        // Kept for backToManage, which hands the editor's result to this screen.
        lastEdit = intent;
        lastManage = manage;
        return edit;
    }

    /**
     * Static state shared between openFromTab and backToManage; it is overwritten by each
     * openFromTab call.
     */
    private static Intent lastEdit;
    private static ManageCouponActivity lastManage;

    /** Name, validity 7 days, any hour, at most 20; the default rules and contact come from the server. */
    private static void fillCoupon(Activity make, String name) {
        make.findViewById(R.id.couponNameTextView).performClick();
        answerPopup(R.id.et_add_coupon_name, name);
        make.findViewById(R.id.effectiveDateTextView).performClick();
        // rb_day switches validity to a number of days after the coupon is taken, instead of a
        // date range.
        click(popup().getContentView(), R.id.rb_day);
        answerPopup(R.id.et_coupon_effect_date, "7");
        make.findViewById(R.id.useDateTextView).performClick();
        // Accepts the use time popup as it opens, which the method's comment calls any hour.
        click(popup().getContentView(), R.id.btn_ok);
        make.findViewById(R.id.circulationTextView).performClick();
        click(popup().getContentView(), R.id.rb_max_limit);
        answerPopup(R.id.et_coupon_circulation, "20");
    }

    private static void addGood(Activity make, String name, String unit, String price, int number) {
        make.findViewById(R.id.addGoodsRelativeLayout).performClick();
        View pop = popup().getContentView();
        type(pop, R.id.goodTitleEditText, name);
        type(pop, R.id.numDesEditText, unit);
        type(pop, R.id.priceTitleEditText, price);
        // The loop assumes the count starts at one, so it taps plus number − 1 times: 1 gives no
        // tap, 2 gives one.
        for (int i = 1; i < number; i++) {
            click(pop, R.id.addNumImageView);
        }
        click(pop, R.id.btn_ok);
    }

    /** Rows in a tab of the manage screen (the list's first row is the header's placeholder). */
    private static int tabCount(ManageCouponActivity manage, int tab) {
        // Subtracts the header row, so a tab showing only the header counts as 0.
        return listOfTab(manage, tab).getAdapter().getCount() - 1;
    }

    /** Hands the editor's result back to the manage screen, which reloads the tabs. */
    private static void backToManage(Activity edit) throws Exception {
        // Relies on lastManage and lastEdit, set by the latest openFromTab.
        shadowOf(lastManage).receiveResult(lastEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    /** Taps the coupon row, then "use" on the detail screen, and hands the result back. */
    private static CouponDetailActivity chooseCoupon(CouponActivity send, int position) throws Exception {
        ListView list = (ListView) send.findViewById(R.id.listView1);
        list.performItemClick(row(list, position), position, 0);
        Intent intent = next(send);
        CouponDetailActivity detail = start(CouponDetailActivity.class, intent);
        assertTrue(Screens.await(() -> detail.findViewById(R.id.contentLinearLayout).getVisibility() == View.VISIBLE));
        // tv_commit is the detail screen's "use" button, which finishes it with the chosen coupon
        // as its result.
        detail.findViewById(R.id.tv_commit).performClick();
        assertTrue(detail.isFinishing());
        shadowOf(send).receiveResult(intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        return detail;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Saves the coupon form, confirms, and closes the notice the server's answer brings. */
    private static void saveAndConfirm(Activity make) throws Exception {
        make.findViewById(R.id.saveImageView).performClick();
        PopupWindow confirm = popup();
        click(confirm.getContentView(), R.id.btn_ok);
        // Waits for a popup that differs from the confirmation and whose button reads 确定, which is
        // the notice brought by the server's answer.
        assertTrue(Screens.await(() -> popup() != confirm && text(popup().getContentView(), R.id.btn_ok).equals("确定")));
        click(popup().getContentView(), R.id.btn_ok);
    }

    private static JsonArray logs() {
        // The live array from the server's store, so its size reflects sends as they happen.
        return server.store().list("send_logs");
    }

    private static JsonObject coupon(String id) {
        // Returns null once the coupon is gone, which the deletion test waits for.
        return Store.find(server.store().list("coupons"), "id", id);
    }
}
