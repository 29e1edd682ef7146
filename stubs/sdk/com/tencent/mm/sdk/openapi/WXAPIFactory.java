// Stand-in for the WeChat SDK (billing): WeChat is not installed and every answer is cancelled, so nothing is paid.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	/**
	 * For tests only, default false (unpaid). When true WeChat counts as installed, sendReq opens
	 * the app's wxapi.WXPayEntryActivity and handleIntent answers ERR_OK.
	 */
	public static volatile boolean testPaid;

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
