/*
 * Receives callbacks from the WeChat SDK. onCreate and onNewIntent hand the intent to the IWXAPI,
 * which calls back onReq or onResp on this activity. A request simply closes the screen. A
 * response shows a long share-success toast when errCode is ERR_OK and a share-failure toast for
 * any other code, then closes.
 */
package com.obmevia.zhanggui.ui.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.obmevia.zhanggui.ui.R;

/*
 * wechat
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, a reused instance's getIntent would still return the intent that
		// first created it.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			 Toast.makeText(this, this.getString(R.string.common_share_success), Toast.LENGTH_LONG).show();
			break;
		default:
			 Toast.makeText(this, this.getString(R.string.common_share_fail), Toast.LENGTH_LONG).show();
			break;
		}
		finish();
	}
}
