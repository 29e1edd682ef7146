// Stand-in for the WeChat SDK (billing): WeChat is not installed and every answer is cancelled, so nothing is paid.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WXAPIFactory {

	/**
	 * For tests only, default false (unpaid). When true WeChat counts as installed, sendReq of a
	 * PayReq posts WeChat Pay's paid notice (prepay_id, result_code SUCCESS) to NOTIFY_URL and
	 * opens the app's wxapi.WXPayEntryActivity, and handleIntent answers ERR_OK.
	 */
	public static volatile boolean testPaid;

	/** The notify URL the merchant's backend registered with WeChat Pay (the stand-in backend). */
	public static final String NOTIFY_URL = "http://api.merchant.example:7023/sbe4m/pay/notify/wechat";

	private static void notifyPaid(final PayReq req) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(NOTIFY_URL).openConnection();
					c.setRequestMethod("POST");
					c.setDoOutput(true);
					c.setRequestProperty("Content-Type", "application/json");
					OutputStream out = c.getOutputStream();
					out.write(("{\"prepay_id\":\"" + req.prepayId + "\",\"result_code\":\"SUCCESS\"}").getBytes("UTF-8"));
					out.close();
					c.getResponseCode();
					c.disconnect();
				} catch (Exception e) {
					// WeChat Pay retries a notice; the stand-in gives up.
				}
			}
		});
		t.start();
		try {
			t.join(5000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean isWXAppInstalled() {
				return testPaid;
			}

			public boolean isWXAppSupportAPI() {
				return testPaid;
			}

			public boolean sendReq(BaseReq req) {
				if (!testPaid) {
					return false;
				}
				if (req instanceof PayReq) {
					notifyPaid((PayReq) req);
				}
				Intent i = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				if (!(context instanceof Activity)) {
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(i);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = testPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
				handler.onResp(resp);
				return true;
			}
		};
	}
}
