package com.obmevia.zhanggui.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obmevia.zhanggui.AppTest;
import com.obmevia.zhanggui.Screens;
import com.obmevia.zhanggui.ui.view.CustomShareBoard;
import com.obmevia.zhanggui.ui.wxapi.WXEntryActivity;
import com.obmevia.zhanggui.ui.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends AppTest {

    private MainNewActivity main;
    private ShadowActivity.IntentForResult payIntent;

    @After
    public void unpaid() {
        PayTask.testPaid = false;
        WXAPIFactory.testPaid = false;
    }

    private int balance() {
        return server.store().shop().get("sms_balance").getAsInt();
    }

    private int balanceBefore;
    private int requestsBefore;

    /** Requests containing path since the pay screen opened. */
    private long asked(String path) {
        return server.requests().subList(requestsBefore, server.requests().size()).stream().filter(r -> r.contains(path)).count();
    }

    /** Logs in, opens the marketing tab and taps "buy SMS", as a shop owner does. */
    private ActivityController<ActionPayActivity> payScreen() throws Exception {
        main = mainTab(2);
        main.findViewById(R.id.smsRelativeLayout).performClick();
        payIntent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActionPayActivity.class.getName(), payIntent.intent.getComponent().getClassName());
        // Started screens are kept in one list for the whole app: this one is open now.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        ActivityController<ActionPayActivity> pay = Robolectric.buildActivity(ActionPayActivity.class, payIntent.intent).setup();
        ListView goods = (ListView) pay.get().findViewById(R.id.itemListView);
        assertTrue(Screens.await(() -> goods.getAdapter() != null));
        balanceBefore = balance();
        requestsBefore = server.requests().size();
        return pay;
    }

    private static void choose(ActionPayActivity pay, int row) {
        ListView goods = (ListView) pay.findViewById(R.id.itemListView);
        goods.performItemClick(goods.getAdapter().getView(row, null, goods), row, row);
    }

    private static boolean toasted(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePackagesComeFromTheServerAndAnAlipayPaymentNotMadeKeepsTheBalance() throws Exception {
        ActionPayActivity pay = payScreen().get();
        ListView goods = (ListView) pay.findViewById(R.id.itemListView);
        assertEquals(4, goods.getAdapter().getCount());
        TextView volume = (TextView) goods.getAdapter().getView(1, null, goods).findViewById(R.id.numTextView);
        assertTrue(volume.getText().toString(), volume.getText().toString().contains("1000"));

        choose(pay, 1);
        pay.findViewById(R.id.alipayRelativeLayout).performClick();
        // The stand-in answers unpaid; the server has no notice, so the order is still open.
        assertTrue(Screens.await(() -> toasted(pay.getString(R.string.action_pay_wait))));
        assertEquals(1, asked("cmd/messages-pay?platform=alipay&volume=1000&amount=90"));
        assertEquals(1, asked("cmd/payment-verify?platform=alipay&otn=ZG"));
        assertEquals(balanceBefore, balance());
    }

    @Test
    public void withoutAPackageChosenNothingIsOrdered() throws Exception {
        ActionPayActivity pay = payScreen().get();
        pay.findViewById(R.id.alipayRelativeLayout).performClick();
        assertTrue(Screens.await(() -> toasted("请选择充值金额！")));
        assertEquals(0, asked("cmd/messages-pay"));
    }

    @Test
    public void aPaidAlipayOrderAddsThePackageToTheBalanceTheMarketingTabShows() throws Exception {
        PayTask.testPaid = true;
        ActionPayActivity pay = payScreen().get();
        choose(pay, 0);
        pay.findViewById(R.id.alipayRelativeLayout).performClick();
        assertTrue(Screens.await(() -> toasted(pay.getString(R.string.action_pay_success))));
        assertEquals(balanceBefore + 500, balance());

        pay.findViewById(R.id.iv_back).performClick();
        assertTrue(pay.isFinishing());
        shadowOf(main).receiveResult(payIntent.intent, Activity.RESULT_OK, new Intent());
        TextView des = (TextView) main.findViewById(R.id.smsDesTextView);
        assertTrue(Screens.await(() -> des.getText().toString().contains(String.valueOf(balance()))));
    }

    @Test
    public void weChatPayNeedsWeChatInstalled() throws Exception {
        ActionPayActivity pay = payScreen().get();
        choose(pay, 0);
        pay.findViewById(R.id.wechatRelativeLayout).performClick();
        assertTrue(toasted(pay.getString(R.string.common_wechant)));
        assertEquals(0, asked("cmd/messages-pay"));
    }

    @Test
    public void aPaidWeChatOrderIsVerifiedByItsCallbackAndShownOnReturn() throws Exception {
        WXAPIFactory.testPaid = true;
        ActivityController<ActionPayActivity> pay = payScreen();
        choose(pay.get(), 2);
        pay.get().findViewById(R.id.wechatRelativeLayout).performClick();
        assertTrue(Screens.await(() -> shadowOf(pay.get()).peekNextStartedActivity() != null));
        Intent answer = shadowOf(pay.get()).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        pay.pause();
        WXPayEntryActivity callback = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        // It asks the server 2 s after WeChat's answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(Screens.await(callback::isFinishing));
        assertEquals(1, asked("/cmd/payment-verify?platform=wechat&otn=" + ActionPayActivity.out_trade_no_wechat));
        assertEquals(balanceBefore + 5000, balance());
        pay.resume();
        assertTrue(toasted(pay.get().getString(R.string.action_pay_success)));
    }

    @Test
    public void aWeChatAnswerForNoKnownOrderFailsItsVerifyAndShowsAFailure() throws Exception {
        ActivityController<ActionPayActivity> pay = payScreen();
        pay.pause();
        ActionPayActivity.out_trade_no_wechat = "";
        WXPayEntryActivity callback = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(Screens.await(callback::isFinishing));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("没有这个订单"));
        pay.resume();
        assertTrue(toasted(pay.get().getString(R.string.action_pay_fail)));
        assertEquals(balanceBefore, balance());
    }

    @Test
    public void aWeChatShareAnswerIsToastedAndTheCallbackCloses() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        assertTrue(toasted(entry.getString(R.string.common_share_fail)));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void theShareBoardSharesToWeChatAndMomentsThroughUmeng() {
        MarketActivity activity = Robolectric.buildActivity(MarketActivity.class).setup().get();
        CustomShareBoard board = new CustomShareBoard(activity);
        board.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        board.getContentView().findViewById(R.id.wechat).performClick();
        assertFalse(board.isShowing());
        board.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        board.getContentView().findViewById(R.id.wechat_circle).performClick();
        assertEquals(Arrays.asList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE),
                UMServiceFactory.getUMSocialService("com.umeng.share").posted);
    }
}
