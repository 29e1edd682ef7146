// Stand-in for the WeChat SDK (billing): WeChat is not installed and every answer is cancelled, so nothing is paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean isWXAppInstalled() {
				return false;
			}

			public boolean isWXAppSupportAPI() {
				return false;
			}

			public boolean sendReq(BaseReq req) {
				return false;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
				handler.onResp(resp);
				return true;
			}
		};
	}
}
