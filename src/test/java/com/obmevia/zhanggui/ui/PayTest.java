/*
 * Drives the SMS purchase screen (ActionPayActivity) under Robolectric against the AppTest server,
 * checking which order and verify requests reach the server and how the shop's stored sms_balance
 * changes. payScreen opens the screen from the marketing tab and snapshots the balance and request
 * count, which balance() and asked() are then compared against, so it has to run first in every
 * pay test. Tests that need a paid outcome install the PaidAlipay and PaidWeChat shadows, which
 * post the provider's paid notice to the server over HTTP before reporting back; tests without
 * them expect an unpaid Alipay answer or the WeChat-missing toast.
 * ActionPayActivity.out_trade_no_wechat is static state shared between the pay screen, the WeChat
 * callback and these tests.
 */
package com.obmevia.zhanggui.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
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
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends AppTest {

    /**
     * The marketing-tab activity that started the pay screen, kept so a purchase result can be
     * delivered back to it.
     */
    private MainNewActivity main;
    /**
     * The started-for-result record; its intent builds the pay screen and is later passed to
     * receiveResult so the main activity matches the result to its request.
     */
    private ShadowActivity.IntentForResult payIntent;

    /** Posts a provider's paid notice to the stand-in backend, as the provider does once the money is in. */
    private static void notice(String url, String json) {
        // getResponseCode sends the request and reads the status, so the post is complete before
        // this returns and any status but 200 fails the test at once. IOExceptions are rethrown
        // unchecked so that pay and sendReq, whose signatures declare no checked exceptions, can
        // call this.
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            assertEquals(200, c.getResponseCode());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Alipay paid: posts Alipay's notice to the order string's notify_url, then answers 9000. */
    @Implements(PayTask.class)
    public static class PaidAlipay {
        /**
         * Returns the text between the quotes of the first key="value" pair, e.g. out_trade_no in
         * out_trade_no="ZG1"&total_fee="90" gives ZG1. A missing key gives an empty string rather
         * than null, so the notice is still posted with that field empty. The key goes into the
         * regex unescaped, so it must hold no regex metacharacters.
         */
        private static String field(String orderInfo, String key) {
            Matcher m = Pattern.compile(key + "=\"([^\"]*)\"").matcher(orderInfo);
            return m.find() ? m.group(1) : "";
        }

        @Implementation
        protected String pay(String orderInfo, boolean showLoading) {
            // The notice is posted synchronously and before the return, so by the time the app
            // acts on the answer and calls payment-verify, the server already has the order marked
            // paid.
            notice(field(orderInfo, "notify_url"), "{\"out_trade_no\":\"" + field(orderInfo, "out_trade_no")
                    + "\",\"trade_status\":\"TRADE_SUCCESS\",\"total_fee\":\"" + field(orderInfo, "total_fee") + "\"}");
            return "resultStatus={9000};memo={};result={}";
        }
    }

    /** WeChat installed and paid: sendReq posts WeChat Pay's notice to the merchant's notify URL and opens the pay callback, which gets ERR_OK. */
    @Implements(WXAPIFactory.class)
    public static class PaidWeChat {
        /**
         * Every check on the returned API reports true, so the app goes on to pay. The context the
         * app passes in is captured and later used to start the pay callback.
         */
        @Implementation
        protected static IWXAPI createWXAPI(final Context context, String appId) {
            return new IWXAPI() {
                public boolean registerApp(String id) {
                    return true;
                }

                public boolean isWXAppInstalled() {
                    return true;
                }

                public boolean isWXAppSupportAPI() {
                    return true;
                }

                // The request is cast to PayReq, so this only serves pay requests. The notice goes
                // out before WXPayEntryActivity is started, and the test picks that start up as
                // the next started activity and builds the callback itself.
                public boolean sendReq(BaseReq req) {
                    notice("http://api.merchant.example:7023/sbe4m/pay/notify/wechat",
                            "{\"prepay_id\":\"" + ((PayReq) req).prepayId + "\",\"result_code\":\"SUCCESS\"}");
                    context.startActivity(new Intent(context, WXPayEntryActivity.class));
                    return true;
                }

                // The intent's contents are ignored, so a callback handed any intent receives a
                // success response.
                public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                    BaseResp resp = new BaseResp();
                    resp.errCode = BaseResp.ErrCode.ERR_OK;
                    handler.onResp(resp);
                    return true;
                }
            };
        }
    }

    /**
     * Reads the balance straight from the server's store rather than from any screen, so the
     * assertions check what the server recorded.
     */
    private int balance() {
        return server.store().shop().get("sms_balance").getAsInt();
    }

    /**
     * Set by payScreen once the goods list has loaded; the tests compare against it.
     */
    private int balanceBefore;
    /**
     * Request count at the same moment, so asked() leaves out login and list-loading traffic.
     */
    private int requestsBefore;

    /** Requests containing path since the pay screen opened. */
    private long asked(String path) {
        // Counts by substring, so a short path such as "cmd/messages-pay" matches any platform and
        // volume, while a full query pins them. Only meaningful after payScreen has set
        // requestsBefore.
        return server.requests().subList(requestsBefore, server.requests().size()).stream().filter(r -> r.contains(path)).count();
    }

    /** Logs in, opens the marketing tab and taps "buy SMS", as a shop owner does. */
    private ActivityController<ActionPayActivity> payScreen() throws Exception {
        // Tab index 2 is the marketing tab.
        main = mainTab(2);
        main.findViewById(R.id.smsRelativeLayout).performClick();
        // Pops the pay screen's intent; the loop below then drains any other recorded starts.
        payIntent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActionPayActivity.class.getName(), payIntent.intent.getComponent().getClassName());
        // Started screens are kept in one list for the whole app: this one is open now.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        // setup runs the screen through create, start and resume. The goods arrive from the server
        // asynchronously, so the adapter is awaited before the snapshots, which keeps the list
        // request out of asked().
        ActivityController<ActionPayActivity> pay = Robolectric.buildActivity(ActionPayActivity.class, payIntent.intent).setup();
        ListView goods = (ListView) pay.get().findViewById(R.id.itemListView);
        assertTrue(Screens.await(() -> goods.getAdapter() != null));
        balanceBefore = balance();
        requestsBefore = server.requests().size();
        return pay;
    }

    private static void choose(ActionPayActivity pay, int row) {
        ListView goods = (ListView) pay.findViewById(R.id.itemListView);
        // getView builds a fresh row view just for the click; row is passed as both position and
        // id.
        goods.performItemClick(goods.getAdapter().getView(row, null, goods), row, row);
    }

    /**
     * Only the latest toast is compared, so an earlier matching toast followed by a different one
     * does not count.
     */
    private static boolean toasted(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePackagesComeFromTheServerAndAnAlipayPaymentNotMadeKeepsTheBalance() throws Exception {
        ActionPayActivity pay = payScreen().get();
        ListView goods = (ListView) pay.findViewById(R.id.itemListView);
        // The server offers four packages; row 1 is the 1000-message package.
        assertEquals(4, goods.getAdapter().getCount());
        TextView volume = (TextView) goods.getAdapter().getView(1, null, goods).findViewById(R.id.numTextView);
        assertTrue(volume.getText().toString(), volume.getText().toString().contains("1000"));

        choose(pay, 1);
        pay.findViewById(R.id.alipayRelativeLayout).performClick();
        // The stand-in answers unpaid; the server has no notice, so the order is still open.
        assertTrue(Screens.await(() -> toasted(pay.getString(R.string.action_pay_wait))));
        // Exactly one order for row 1 (volume 1000, amount 90) and one verify, whose order number
        // begins with ZG.
        assertEquals(1, asked("cmd/messages-pay?platform=alipay&volume=1000&amount=90"));
        assertEquals(1, asked("cmd/payment-verify?platform=alipay&otn=ZG"));
        assertEquals(balanceBefore, balance());
    }

    @Test
    public void withoutAPackageChosenNothingIsOrdered() throws Exception {
        ActionPayActivity pay = payScreen().get();
        pay.findViewById(R.id.alipayRelativeLayout).performClick();
        // With no row chosen the screen stops at a toast before ordering anything.
        assertTrue(Screens.await(() -> toasted("请选择充值金额！")));
        assertEquals(0, asked("cmd/messages-pay"));
    }

    @Test
    @Config(shadows = {PaidAlipay.class, PaidWeChat.class})
    public void aPaidAlipayOrderAddsThePackageToTheBalanceTheMarketingTabShows() throws Exception {
        ActionPayActivity pay = payScreen().get();
        choose(pay, 0);
        pay.findViewById(R.id.alipayRelativeLayout).performClick();
        assertTrue(Screens.await(() -> toasted(pay.getString(R.string.action_pay_success))));
        // Row 0 is the 500-message package.
        assertEquals(balanceBefore + 500, balance());

        // Back finishes the screen, but Robolectric does not deliver the result on its own, so
        // receiveResult hands RESULT_OK to the main activity under the original request intent.
        // That is what makes the tab reload and show the new balance.
        pay.findViewById(R.id.iv_back).performClick();
        assertTrue(pay.isFinishing());
        shadowOf(main).receiveResult(payIntent.intent, Activity.RESULT_OK, new Intent());
        TextView des = (TextView) main.findViewById(R.id.smsDesTextView);
        // balance() is re-read on each check, so the tab's text is matched against the server's
        // current figure.
        assertTrue(Screens.await(() -> des.getText().toString().contains(String.valueOf(balance()))));
    }

    @Test
    public void weChatPayNeedsWeChatInstalled() throws Exception {
        ActionPayActivity pay = payScreen().get();
        choose(pay, 0);
        pay.findViewById(R.id.wechatRelativeLayout).performClick();
        // Without the shadows the WeChat SDK reports it is not installed; the toast is checked
        // without waiting, so it appears during the click.
        assertTrue(toasted(pay.getString(R.string.common_wechant)));
        assertEquals(0, asked("cmd/messages-pay"));
    }

    @Test
    @Config(shadows = {PaidAlipay.class, PaidWeChat.class})
    public void aPaidWeChatOrderIsVerifiedByItsCallbackAndShownOnReturn() throws Exception {
        ActivityController<ActionPayActivity> pay = payScreen();
        choose(pay.get(), 2);
        pay.get().findViewById(R.id.wechatRelativeLayout).performClick();
        // sendReq starts the callback from the pay screen's context, so this waits for that start.
        assertTrue(Screens.await(() -> shadowOf(pay.get()).peekNextStartedActivity() != null));
        Intent answer = shadowOf(pay.get()).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Paused while the callback runs, as when WeChat is in front; resume later is what shows
        // the outcome on the pay screen.
        pay.pause();
        WXPayEntryActivity callback = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        // It asks the server 2 s after WeChat's answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(Screens.await(callback::isFinishing));
        // The verify carries the order number the pay screen stored in its static
        // out_trade_no_wechat when it ordered.
        assertEquals(1, asked("/cmd/payment-verify?platform=wechat&otn=" + ActionPayActivity.out_trade_no_wechat));
        // Row 2 is the 5000-message package.
        assertEquals(balanceBefore + 5000, balance());
        pay.resume();
        // The success toast appears on resume, after the callback has finished.
        assertTrue(toasted(pay.get().getString(R.string.action_pay_success)));
    }

    @Test
    public void aWeChatAnswerForNoKnownOrderFailsItsVerifyAndShowsAFailure() throws Exception {
        ActivityController<ActionPayActivity> pay = payScreen();
        pay.pause();
        // Clearing the static order number makes the callback verify an order the server does not
        // know.
        ActionPayActivity.out_trade_no_wechat = "";
        WXPayEntryActivity callback = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(Screens.await(callback::isFinishing));
        // The callback shows the server's refusal text.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("没有这个订单"));
        pay.resume();
        // On return the pay screen reports failure, and the balance is unchanged.
        assertTrue(toasted(pay.get().getString(R.string.action_pay_fail)));
        assertEquals(balanceBefore, balance());
    }

    @Test
    public void aWeChatShareAnswerIsToastedAndTheCallbackCloses() {
        // Built with an empty intent and no shadows; the callback shows the share-failure toast
        // and closes itself.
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
        // Picking a platform dismisses the board, so it is shown again before the second pick.
        assertFalse(board.isShowing());
        board.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        board.getContentView().findViewById(R.id.wechat_circle).performClick();
        // The service's posted list must hold both platforms in click order.
        assertEquals(Arrays.asList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE),
                UMServiceFactory.getUMSocialService("com.umeng.share").posted);
    }
}
