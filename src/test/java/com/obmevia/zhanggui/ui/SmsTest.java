/*
 * Exercises the marketing tab's SMS features under Robolectric against the AppTest server: sending
 * by channel or through the phone's messaging app, templates, automatic SMS, shop contact info
 * with a logo upload, the channel send log, and payment and customer messages. freshServer
 * restarts the server before each test, and many tests then edit server.store() before opening a
 * screen, so the screen loads the case they set up. Screens are reached through AppTest's helpers
 * (fromMarketingTab, fromStatisticsTab, start, next), driven by clicks and popups, and
 * Screens.await waits on asynchronous results. Outcomes are checked both on the views and in the
 * server's stored JSON, which the helpers at the end read.
 */
package com.obmevia.zhanggui.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.InetAddresses;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obmevia.zhanggui.AppTest;
import com.obmevia.zhanggui.Screens;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.application.MyPreferences;
import com.obmevia.zhanggui.application.ZGApplication;
import com.obmevia.zhanggui.model.common.OnNetRequestListener;
import com.obmevia.zhanggui.model.receivables.MessagePayBean;
import com.obmevia.zhanggui.model.receivables.ReceivablesModelImpl;
import com.obmevia.zhanggui.model.user.UserBean;
import com.obmevia.zhanggui.ui.view.xlistview.XListView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The marketing tab's SMS jobs, templates, automatic SMS, shop info, the channel send log and messages. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmsTest extends AppTest {

    /** Every test starts from the seed: sends change the balance and the logs. */
    @Before
    public void freshServer() throws Exception {
        // Sends lower the balance and add logs, and tests edit templates and contact info; without
        // a restart, figures such as the seeded balance of 320 and the 30 members would differ
        // from test to test.
        restartServer();
    }

    // ---- the marketing tab ----

    @Test
    public void theMarketingTabShowsTheBalanceAndOpensItsEntries() throws Exception {
        MainNewActivity main = mainTab(2);
        TextView balance = (TextView) main.findViewById(R.id.smsDesTextView);
        // The seeded balance is 320.
        assertTrue(Screens.await(() -> balance.getText().toString().contains("320")));
        // entries and screens are parallel: clicking entries[i] must start screens[i], read
        // through next(main).
        int[] entries = {R.id.sendsmsRelativeLayout, R.id.pushRelativeLayout, R.id.contactRelativeLayout};
        Class<?>[] screens = {SMSActivity.class, SetCallSMSActivity.class, ActionInfoNewActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), next(main).getComponent().getClassName());
        }
    }

    // ---- sending ----

    @Test
    public void aChannelSendToAllMembersIsChargedAndLogged() throws Exception {
        SMSActivity sms = smsScreen();
        chooseAllMembers(sms);
        type(sms, "本周六茶艺表演，欢迎光临！");
        sms.findViewById(R.id.iv_send).performClick();
        TextView confirm = (TextView) popup().getContentView().findViewById(R.id.desTextView);
        // 30 members at one message each, so the confirmation states 30.
        assertTrue(confirm.getText().toString(), confirm.getText().toString().contains("本次发送将消耗30条"));
        popup().getContentView().findViewById(R.id.btn_ok).performClick();

        // The title view may not exist while the confirmation popup is still up, hence the null
        // check before reading it.
        assertTrue(Screens.await(() -> popup().isShowing() && popup().getContentView().findViewById(R.id.titleTextView) != null
                && "发送成功".equals(((TextView) popup().getContentView().findViewById(R.id.titleTextView)).getText().toString())));
        // 320 less the 30 just charged.
        assertEquals(290, server.store().shop().get("sms_balance").getAsInt());
        JsonObject log = lastLog();
        assertEquals("all", log.get("target").getAsString());
        assertEquals(30, log.getAsJsonArray("recipients").size());
        // one number is out of service and two are switched off
        assertEquals(27, delivered(log));
    }

    @Test
    public void aPhoneSendOpensTheMessagingAppWithTheNumbersAndIsLoggedFree() throws Exception {
        // Two members put in the session stand in for the member picker's choice.
        session(member("101", "13810012345"), member("102", "13810020264"));
        SMSActivity sms = phoneSmsScreen("周末见");
        int logs = logs().size();
        sms.findViewById(R.id.iv_send).performClick();

        Intent app = shadowOf(sms).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, app.getAction());
        // Each number is followed by a semicolon, the last one included; the text travels in the
        // sms_body extra.
        assertEquals("smsto:13810012345;13810020264;", app.getData().toString());
        assertEquals("周末见", app.getStringExtra("sms_body"));
        assertTrue(Screens.await(() -> logs().size() == logs + 1));
        assertEquals("device", lastLog().get("channel").getAsString());
        // A phone send is logged with channel "device" and leaves the balance at 320.
        assertEquals(320, server.store().shop().get("sms_balance").getAsInt());
    }

    @Test
    public void leavingDuringABatchedPhoneSendStopsItAndLogsOnlyTheStartedBatches() throws Exception {
        // A limit of 2 per group splits the three members into a batch of two and a batch of one.
        server.store().object("sms").addProperty("max_per_group_by_device", 2);
        session(member("101", "13810012345"), member("102", "13810020264"), member("103", "13810028183"));
        SMSActivity sms = phoneSmsScreen("周末见");
        int logs = logs().size();
        sms.findViewById(R.id.iv_send).performClick();
        // The popup asks before a batched send; its OK starts the first batch.
        popup().getContentView().findViewById(R.id.btn_user_pop_ok).performClick();
        assertEquals("smsto:13810012345;13810020264;", next(sms).getData().toString());

        // Back during the batches raises a confirmation, which confirm() accepts, and that stops
        // the send.
        sms.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        confirm();
        assertTrue(Screens.await(() -> logs().size() == logs + 1));
        // Only the started batch is logged, with its two recipients.
        assertEquals(2, lastLog().getAsJsonArray("recipients").size());
        Thread.sleep(6500); // past the wait before the next batch
        Screens.await(() -> true);
        // After the wait, no second messaging-app start and no second log.
        assertNull(shadowOf(sms).getNextStartedActivity());
        assertEquals(logs + 1, logs().size());
    }

    @Test
    public void aVariableWithADollarSignIsCopiedIntoTheRestoredDraft() throws Exception {
        // A value holding $ followed by a digit, which is special in regex replacement strings,
        // must come through literally.
        server.store().object("vars").addProperty("签名", "悦来茶馆$5");
        ActivityController<SMSActivity> shown =
                Robolectric.buildActivity(SMSActivity.class, fromMarketingTab(R.id.sendsmsRelativeLayout)).setup();
        SMSActivity sms = shown.get();
        assertTrue(Screens.await(() -> sms.findViewById(R.id.iv_send).isEnabled()));
        // The draft is set between pause and resume because the screen reads current_sms when it
        // resumes and replaces each @variable with its value.
        shown.pause();
        AccountPreferences.getInstance(sms).setCurrent_sms("@签名祝您节日快乐"); // as the template screen hands one back
        shown.resume();
        assertEquals("悦来茶馆$5祝您节日快乐", text(sms, R.id.tv_sms_content));
    }

    @Test
    public void aSavedPhoneModeGivesWayToTheChannelForAllMembers() throws Exception {
        // send_type "1" is the saved phone mode; opening from the members tab for all members
        // still checks the channel radio button.
        new MyPreferences(RuntimeEnvironment.getApplication()).putValue("send_type", "1");
        MainNewActivity main = MembersBase.membersTab();
        main.findViewById(R.id.plusV).performClick();
        main.findViewById(R.id.smsV).performClick();
        SMSActivity sms = start(SMSActivity.class, next(main));
        assertTrue(Screens.await(() -> sms.findViewById(R.id.iv_send).isEnabled()));
        assertTrue(((android.widget.RadioButton) sms.findViewById(R.id.rb_server_sms)).isChecked());
        type(sms, "本周六茶艺表演，欢迎光临！");
        sms.findViewById(R.id.iv_send).performClick();
        TextView confirm = (TextView) popup().getContentView().findViewById(R.id.desTextView);
        // The channel path's confirmation for all 30 members.
        assertTrue(confirm.getText().toString().contains("本次发送将消耗30条"));
    }

    @Test
    public void theTypedTextIsStillThereWhenTheScreenComesBack() throws Exception {
        ActivityController<SMSActivity> shown =
                Robolectric.buildActivity(SMSActivity.class, fromMarketingTab(R.id.sendsmsRelativeLayout)).setup();
        SMSActivity sms = shown.get();
        type(sms, "周末见");
        // A full stop-and-restart cycle; the typed text has to survive it.
        shown.pause().stop().restart().start().resume();
        assertEquals("周末见", text(sms, R.id.tv_sms_content));
    }

    @Test
    public void anEmptyTooLongOrTooCostlyMessageIsNotSent() throws Exception {
        // Set before the screen loads, so the screen itself knows the balance is 10.
        server.store().shop().addProperty("sms_balance", 10);
        SMSActivity sms = smsScreen();
        chooseAllMembers(sms);
        // None of the three attempts below may reach the server.
        int requests = server.requests().size();
        sms.findViewById(R.id.iv_send).performClick();
        assertEquals("请输入消息内容!", ShadowToast.getTextOfLatestToast());

        // 201 characters, one over the 200 limit.
        type(sms, new String(new char[201]).replace('\0', '茶'));
        sms.findViewById(R.id.iv_send).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("字数限制200字"));

        type(sms, "新茶到店");
        sms.findViewById(R.id.iv_send).performClick();
        // 30 members cost 30 messages against a balance of 10.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("本次发送将消耗您30条短信，但您的短信余额为10"));
        assertEquals(requests, server.requests().size());
    }

    @Test
    public void theServersRefusalIsShown() throws Exception {
        SMSActivity sms = smsScreen();
        // the balance drops after the screen loaded it, so only the server sees it is short
        server.store().shop().addProperty("sms_balance", 5);
        chooseAllMembers(sms);
        type(sms, "新茶到店");
        sms.findViewById(R.id.iv_send).performClick();
        popup().getContentView().findViewById(R.id.btn_ok).performClick();
        assertTrue(Screens.await(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("短信余额不足")));
        // The refused send leaves the balance at 5.
        assertEquals(5, server.store().shop().get("sms_balance").getAsInt());
    }

    @Test
    public void overOneHundredPhoneMessagesADayAsksFirst() throws Exception {
        MyPreferences prefs = new MyPreferences(RuntimeEnvironment.getApplication());
        // Today's date with 99 sent: two more numbers would make 101, over 100, so a warning
        // dialog comes up and the messaging app is not started.
        prefs.putValue("date", new SimpleDateFormat("yyyyMMdd").format(new Date()));
        prefs.putValue("sendcount", "99");
        session(member("101", "13810012345"), member("102", "13810020264"));
        SMSActivity sms = phoneSmsScreen("周末见");
        sms.findViewById(R.id.iv_send).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(warning).getMessage().toString().contains("今日本机发送总量已经超过100条"));
        assertNull(shadowOf(sms).getNextStartedActivity());
    }

    // ---- the phone's daily count ----

    @Test
    public void theSmsObserverAddsTheOutboxToTodaysCount() throws Exception {
        Robolectric.setupContentProvider(Outbox.class, "sms");
        MyPreferences prefs = new MyPreferences(RuntimeEnvironment.getApplication());
        // The count starts at 3; the screen's observer adds the two outbox rows to make 5.
        // smsScreen must run before notifyChange so the observer is registered.
        prefs.putValue("sendcount", "3");
        smsScreen();
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse("content://sms/outbox"), null);
        assertTrue(Screens.await(() -> "5".equals(MyPreferences.getInstance().getValue("sendcount"))));
    }

    /** The phone's SMS store: two messages in the outbox. */
    public static class Outbox extends QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Only _id and address columns are offered.
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "address"});
            c.addRow(new Object[] {1, "13810012345"});
            c.addRow(new Object[] {2, "13810020264"});
            return c;
        }
    }

    // ---- templates ----

    @Test
    public void aNewTemplateClassIsKeptATemplateEditedAndDeletedAndATemplatePicksTheText() throws Exception {
        SMSActivity sms = smsScreen();
        sms.findViewById(R.id.iv_t).performClick();
        TemplateActivity templates = start(TemplateActivity.class, next(sms));
        LinearLayout classes = (LinearLayout) templates.findViewById(R.id.scrollView1);
        // two classes and the closing blank
        assertTrue(Screens.await(() -> classes.getChildCount() == 3));

        // Adds a class; answerPopup types its name into the popup and confirms.
        templates.findViewById(R.id.imageView1).performClick();
        answerPopup(R.id.et_add_group, "会员关怀");
        assertTrue(Screens.await(() -> classes.getChildCount() == 4));
        // The new class is stored third, after the two seeded ones.
        assertEquals("会员关怀", server.store().object("sms_templates").getAsJsonArray("classes").get(2)
                .getAsJsonObject().get("class").getAsString());

        // 新品推荐's own template is edited and deleted from its row
        JsonArray own = server.store().object("sms_templates").getAsJsonArray("classes").get(1).getAsJsonObject().getAsJsonArray("templates");
        // Layout is needed before the list has child views; child 1 is the first row under the
        // group header.
        layout(classes.getChildAt(1));
        click(((ExpandableListView) classes.getChildAt(1)).getChildAt(1), R.id.tv_edit);
        type(popup().getContentView(), R.id.et_add_group, "@店名简称新茶到店");
        click(popup().getContentView(), R.id.tv_save);
        // own is the server store's live array, so the await sees the server's change.
        assertTrue(Screens.await(() -> "@店名简称新茶到店".equals(own.get(0).getAsJsonObject().get("content").getAsString())));
        layout(classes.getChildAt(1));
        click(((ExpandableListView) classes.getChildAt(1)).getChildAt(1), R.id.tv_del);
        confirm();
        assertTrue(Screens.await(() -> own.size() == 0));

        ExpandableListView first = (ExpandableListView) classes.getChildAt(0);
        layout(first);
        // The first class's templates show no edit action.
        assertEquals(View.GONE, first.getChildAt(1).findViewById(R.id.tv_edit).getVisibility()); // reserved
        // Picking a template stores its text as current_sms and starts an intent back to
        // SMSActivity.
        first.performItemClick(first.getChildAt(1), 1, 0);
        assertEquals("@签名祝您节日快乐，欢迎来店品茶！", AccountPreferences.getInstance(templates).getCurrent_sms());
        Intent back = next(templates);
        assertEquals(SMSActivity.class.getName(), back.getComponent().getClassName());
        // back, by key or icon, leaves an SMS screen opened in style "action"
        SMSActivity picked = start(SMSActivity.class, back);
        picked.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(picked.isFinishing());
        sms.findViewById(R.id.iv_back).performClick();
        assertTrue(sms.isFinishing());
    }

    // ---- automatic SMS ----

    @Test
    public void anAutomaticSmsIsSwitchedOnAndGetsATemplate() throws Exception {
        SetCallSMSActivity auto = start(SetCallSMSActivity.class, fromMarketingTab(R.id.pushRelativeLayout));
        CheckBox exit = (CheckBox) auto.findViewById(R.id.checkBox2);
        // The seed has checkBox1 on and the exit box off; clicking the exit box sets its stored
        // status to 1.
        assertTrue(Screens.await(() -> ((CheckBox) auto.findViewById(R.id.checkBox1)).isChecked()));
        assertFalse(exit.isChecked());
        exit.performClick();
        assertTrue(Screens.await(() -> server.store().object("auto_sms").getAsJsonObject("exit").get("status").getAsInt() == 1));

        auto.findViewById(R.id.tv_2).performClick();
        Intent pick = next(auto);
        SetCallSMSTActivity choose = start(SetCallSMSTActivity.class, pick);
        ListView list = (ListView) choose.findViewById(R.id.listView1);
        layout(list);
        // the shop's variables are filled in
        assertEquals("感谢光临悦来茶馆，期待您再来。", ((TextView) list.getChildAt(0).findViewById(R.id.tv1)).getText().toString());
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Commit stores row 1's text as the exit template and closes the chooser.
        choose.findViewById(R.id.tv_commit).performClick();
        assertTrue(Screens.await(choose::isFinishing));
        assertEquals("谢谢惠顾，地址：人民路88号",
                server.store().object("auto_sms").getAsJsonObject("exit").get("template").getAsString());
        // The result is handed back by hand; tv_2 then shows the chosen text.
        shadowOf(auto).receiveResult(pick, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        assertEquals("谢谢惠顾，地址：人民路88号", ((TextView) auto.findViewById(R.id.tv_2)).getText().toString());
    }

    // ---- shop info ----

    /** Robolectric takes host names for numeric addresses, which sends the OSS SDK down its IP-endpoint path. */
    @Implements(InetAddresses.class)
    public static class ShadowNumericAddresses {
        @Implementation
        protected static boolean isNumericAddress(String address) {
            return address.matches("[0-9.]+|.*:.*");
        }
    }

    @Test
    @Config(shadows = ShadowNumericAddresses.class)
    public void theShopInfoIsEditedAndTheLogoUploaded() throws Exception {
        ActionInfoNewActivity info = start(ActionInfoNewActivity.class, fromMarketingTab(R.id.contactRelativeLayout));
        TextView shortName = (TextView) info.findViewById(R.id.tv_short_name);
        assertTrue(Screens.await(() -> "悦来茶馆".equals(shortName.getText().toString())));

        shortName.performClick();
        answerPopup(R.id.et_add_group, "悦来");
        // Two characters is under the 3 to 8 allowed, so a toast refuses it; six characters are
        // then accepted.
        assertEquals("请输入店名简称,3~8个汉字.", ShadowToast.getTextOfLatestToast());
        answerPopup(R.id.et_add_group, "悦来茶馆二店");

        // The gallery pick is only offered with external storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        info.findViewById(R.id.iv_pic).performClick();
        popup().getContentView().findViewById(R.id.tv_gallery).performClick();
        Intent pick = next(info);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File image = new File(info.getCacheDir(), "logo.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 40x40 JPEG is written so the screen has an image to decode and upload.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the OSS settings came with the login answer and name the stand-in
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Exactly one upload lands in the server's uploads object.
        assertTrue(Screens.await(() -> server.store().object("uploads") != null && server.store().object("uploads").size() == 1));
        // the progress popup closes when the SDK hands the logo's URL back
        assertTrue(Screens.await(() -> !popup().isShowing()));

        info.findViewById(R.id.iv_ok).performClick();
        assertTrue(Screens.await(info::isFinishing));
        JsonObject contact = server.store().object("shop_contact");
        assertEquals("悦来茶馆二店", contact.get("shortName").getAsString());
        String key = server.store().object("uploads").keySet().iterator().next();
        // The saved logo URL ends with the upload's key.
        assertTrue(contact.get("pic").getAsString(), contact.get("pic").getAsString().endsWith(key));
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
    }

    @Test
    public void aContactFieldNeverSetStaysEmptyWhenTheShopInfoIsSaved() throws Exception {
        // An empty phone number in the store must still be empty after the save, and the logo must
        // be unchanged since nothing was uploaded.
        server.store().object("shop_contact").addProperty("tel", "");
        String logo = server.store().object("shop_contact").get("pic").getAsString();
        ActionInfoNewActivity info = start(ActionInfoNewActivity.class, fromMarketingTab(R.id.contactRelativeLayout));
        TextView shortName = (TextView) info.findViewById(R.id.tv_short_name);
        assertTrue(Screens.await(() -> "悦来茶馆".equals(shortName.getText().toString())));
        shortName.performClick();
        answerPopup(R.id.et_add_group, "悦来茶馆二店");

        info.findViewById(R.id.iv_ok).performClick();
        assertTrue(Screens.await(info::isFinishing));
        JsonObject contact = server.store().object("shop_contact");
        assertEquals("悦来茶馆二店", contact.get("shortName").getAsString());
        assertEquals("", contact.get("tel").getAsString());
        assertEquals(logo, contact.get("pic").getAsString());
    }

    @Test
    public void theOldShopInfoScreenSavesOneField() throws Exception {
        logIn();
        ActionInfoActivity info = Robolectric.buildActivity(ActionInfoActivity.class).setup().get();
        ListView list = (ListView) info.findViewById(R.id.lv_action_info);
        // The rows come from the server, so the test waits for at least five before searching.
        assertTrue(Screens.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 5));
        layout(list);
        int address = -1;
        // Finds the row keyed 详细地址; if several match, the last one wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("详细地址".equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_key)).getText().toString())) {
                address = i;
            }
        }
        list.performItemClick(list.getChildAt(address), address, address);
        answerPopup(R.id.et_add_group, "人民路99号");
        assertTrue(Screens.await(() -> "人民路99号".equals(server.store().object("shop_contact").get("address").getAsString())));
        // Saving one field leaves the others, such as the full name, as they were.
        assertEquals("悦来茶馆（人民路店）", server.store().object("shop_contact").get("fullName").getAsString());
    }

    // ---- the channel send log ----

    @Test
    public void theSendLogListsAndFiltersChannelSends() throws Exception {
        MarketSMSActivity log = start(MarketSMSActivity.class, fromStatisticsTab(R.id.marketSmsRel));
        XListView list = (XListView) log.findViewById(R.id.contentListView);
        // two coupon sends, two texts, one automatic SMS and a recharge
        assertTrue(Screens.await(() -> list.getAdapter() != null && count(list) == 6));
        // Rows run newest first, so index 5 is the oldest.
        View charge = adapter(list).getView(5, null, list); // the oldest: 500 messages for 50 yuan
        assertEquals("通过支付宝充值，花费50元", text(charge, R.id.contentTextView));
        assertEquals("+500条", text(charge, R.id.moneyTextView));
        log.findViewById(R.id.imageView1).performClick();
        popup().getContentView().findViewById(R.id.tv_0).performClick();
        popup().getContentView().findViewById(R.id.smsRel1).performClick();
        // These two popup choices narrow the list to two rows.
        assertTrue(Screens.await(() -> count(list) == 2));
    }

    @Test
    public void theSearchShowsTheSendsOfTheDatesChosen() throws Exception {
        Intent search = new Intent(RuntimeEnvironment.getApplication(), MarketSMSSearchActivity.class);
        // Bounds are in seconds, one day of 86400 apart.
        long day = 86400;
        long june7 = com.obmevia.zhanggui.stub.Store.dayStart(-3);
        search.putExtra("filter", "").putExtra("from", june7).putExtra("to", june7 + day).putExtra("currentTab", 0);
        logIn();
        MarketSMSSearchActivity found = start(MarketSMSSearchActivity.class, search);
        XListView list = (XListView) found.findViewById(R.id.contentListView);
        // the texts of the 7th and the coupons of the 8th: "to" is the last day, the screen adds one
        assertTrue(Screens.await(() -> list.getAdapter() != null && count(list) == 2));
    }

    @Test
    public void aSendIsResentToItsFailuresAndItsNumbersListed() throws Exception {
        logIn();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MarketSMSDetailActivity.class)
                .putExtra("msgType", 1)
                .putExtra("detailUri", server.store().accountBase() + "/page/channel-sms-log-detail?id=L2002");
        MarketSMSDetailActivity detail = start(MarketSMSDetailActivity.class, open);
        TextView failed = (TextView) detail.findViewById(R.id.failNumText);
        assertTrue(Screens.await(() -> "2".equals(failed.getText().toString())));

        detail.findViewById(R.id.failRelativeLayout).performClick();
        MarketSMSSendActivity numbers = start(MarketSMSSendActivity.class, next(detail));
        ListView reasons = (ListView) numbers.findViewById(R.id.contentListView);
        assertEquals(1, reasons.getAdapter().getCount());
        // One reason row, listing both failed numbers joined by 、.
        assertTrue(reasons.getAdapter().getItem(0).toString().contains("13810139049、13810186563"));

        detail.findViewById(R.id.reSendTextView0).performClick();
        assertTrue(Screens.await(() -> detail.findViewById(R.id.detailRelativeLayout).getVisibility() == View.VISIBLE));
        JsonObject resent = lastLog();
        assertEquals(2, delivered(resent));
        // Resending to the two failures delivers both and costs 2: 320 to 318.
        assertEquals(318, server.store().shop().get("sms_balance").getAsInt());

        detail.findViewById(R.id.reSendTextView).performClick();
        assertEquals(SMSActivity.class.getName(), next(detail).getComponent().getClassName());
        // Resending the whole text opens the SMS screen with the original text as the draft.
        assertEquals("本周六晚茶艺表演，VIP会员凭短信免费领取茶点一份。", AccountPreferences.getInstance(detail).getCurrent_sms());
    }

    // ---- messages ----

    @Test
    public void paymentNoticesListAndOpenTheMember() throws Exception {
        MessagePayActivity pay = start(MessagePayActivity.class, fromStatisticsTab(R.id.msgPayRel));
        XListView list = (XListView) pay.findViewById(R.id.messageListView);
        assertTrue(Screens.await(() -> count(list) == 4));
        layout(list);
        // Row 1 belongs to member 104.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent member = next(pay);
        assertEquals(UserDetailNewActivity.class.getName(), member.getComponent().getClassName());
        assertEquals("104", member.getStringExtra("mId"));

        Payments payments = new Payments();
        // Called directly, the model loads the same four notices.
        new ReceivablesModelImpl().netLoadReceivablesList(pay, payments);
        assertTrue(Screens.await(() -> payments.loaded.size() == 4));

        // the older message hub (nothing starts it) has the one row to the same list
        MessageActivity hub = Robolectric.buildActivity(MessageActivity.class).setup().get();
        hub.findViewById(R.id.relative_1).performClick();
        assertEquals(MessagePayActivity.class.getName(), next(hub).getComponent().getClassName());
    }

    @Test
    public void theReceivablesModelReportsAnUnreadableAnswerAndAFailedRequest() throws Exception {
        MessagePayActivity pay = start(MessagePayActivity.class, fromStatisticsTab(R.id.msgPayRel));
        JsonArray notices = server.store().list("payee_notices");
        while (notices.size() > 1) {
            notices.remove(1); // one row: the server sorts none, so it hands the bad time on
        }
        notices.get(0).getAsJsonObject().addProperty("at", "昨天");
        Payments listener = new Payments();
        List<String> failures = listener.failures;
        new ReceivablesModelImpl().netLoadReceivablesList(pay, listener);
        // The listener is reused, so failures accumulate and the second case expects two.
        assertTrue(Screens.await(() -> failures.size() == 1));
        assertTrue(failures.get(0), failures.get(0).contains("昨天"));

        AccountPreferences.getInstance(pay).setSid("0"); // the server knows no such shop
        new ReceivablesModelImpl().netLoadReceivablesList(pay, listener);
        assertTrue(Screens.await(() -> failures.size() == 2));
        assertTrue(failures.get(1), failures.get(1).contains("没有这个账户"));
    }

    @Test
    public void theMessageBoardLoadsItsSecondPage() throws Exception {
        CustomerMessageActivity board = start(CustomerMessageActivity.class, fromStatisticsTab(R.id.customerMsgRel));
        XListView list = (XListView) board.findViewById(R.id.messageListView);
        // The first page holds 20 rows; the footer is a private field reached by reflection, and
        // clicking it loads the 4 remaining.
        assertTrue(Screens.await(() -> count(list) == 20));
        java.lang.reflect.Field footer = XListView.class.getDeclaredField("footerView");
        footer.setAccessible(true);
        ((View) footer.get(list)).performClick();
        assertTrue(Screens.await(() -> count(list) == 24));
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** What ReceivablesModelImpl hands its listener: the payments loaded and the failures. */
    private static class Payments implements OnNetRequestListener<List<MessagePayBean>> {
        /**
         * Filled by the model's callbacks, possibly off the test thread, and read through
         * Screens.await.
         */
        final List<MessagePayBean> loaded = new ArrayList<MessagePayBean>();
        final List<String> failures = new ArrayList<String>();

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(List<MessagePayBean> data) {
            loaded.addAll(data);
        }

        @Override
        public void onFailure(String message) {
            failures.add(message);
        }

        @Override
        public void onFinish() {
        }
    }

    private static SMSActivity smsScreen() throws Exception {
        SMSActivity sms = start(SMSActivity.class, fromMarketingTab(R.id.sendsmsRelativeLayout));
        // The send button is only enabled once the screen has loaded.
        assertTrue(Screens.await(() -> sms.findViewById(R.id.iv_send).isEnabled()));
        return sms;
    }

    /** The SMS screen set to send the text through the phone, with a SIM ready. */
    private static SMSActivity phoneSmsScreen(String text) throws Exception {
        SMSActivity sms = smsScreen();
        // With a ready SIM the phone path is allowed; rb_local_sms switches the screen to it.
        shadowOf((TelephonyManager) sms.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        sms.findViewById(R.id.rb_local_sms).performClick();
        type(sms, text);
        return sms;
    }

    /** The recipients popup's "all members". */
    private static void chooseAllMembers(SMSActivity sms) {
        sms.findViewById(R.id.tv_phone).performClick();
        popup().getContentView().findViewById(R.id.tv_0).performClick();
    }

    private static void type(SMSActivity sms, String text) {
        ((EditText) sms.findViewById(R.id.tv_sms_content)).setText(text);
    }

    /** What the member picker leaves in the session for SMSActivity. */
    private static void session(UserBean... users) {
        ArrayList<UserBean> list = new ArrayList<UserBean>();
        for (UserBean u : users) {
            list.add(u);
        }
        ((ZGApplication) RuntimeEnvironment.getApplication()).getSession().put("sms_list_user", list);
    }

    private static UserBean member(String id, String phone) {
        UserBean u = new UserBean();
        u.setId(id);
        u.setPhone_no(phone);
        return u;
    }

    private static JsonArray logs() {
        return server.store().list("send_logs");
    }

    private static JsonObject lastLog() {
        // Fails if no log exists yet.
        return logs().get(logs().size() - 1).getAsJsonObject();
    }

    private static int delivered(JsonObject log) {
        // Counts recipients whose delivered flag is true, e.g. 30 recipients with 3 false gives
        // 27.
        int n = 0;
        for (int i = 0; i < log.getAsJsonArray("recipients").size(); i++) {
            n += log.getAsJsonArray("recipients").get(i).getAsJsonObject().get("delivered").getAsBoolean() ? 1 : 0;
        }
        return n;
    }

}
