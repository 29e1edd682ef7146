/*
 * Receives the WeChat payment result and asks the server to confirm it before closing. onResp
 * ignores the SDK's own result and shows the progress overlay. After 2000 ms it runs an AsyncTask
 * whose onPostExecute calls getAlipayConfigData on the UI thread. That method builds a verify URL
 * from the account base URL and ActionPayActivity.out_trade_no_wechat. Its handler routes to
 * paySuccess or payFialed, which both store a flag through CommonPreferenceDAO, send an analytics
 * event and finish.
 */
package com.obmevia.zhanggui.ui.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.application.CommonPreferenceDAO;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.LoadNewCacheResponsehandlerNoRet;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.ActionPayActivity;
import com.obmevia.zhanggui.ui.R;
import com.obmevia.zhanggui.util.ColorUtils;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * wechat
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
    /**
     * This is an overlay in the pay_result layout, shown while the server check is pending.
     */
    private RelativeLayout processRelativeLayout;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		processRelativeLayout = (RelativeLayout)findViewById(R.id.processRelativeLayout);
    	api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID");
        // handleIntent delivers the payment result to onResp with this activity as the handler.
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent current when WeChat reuses this instance, before the new result is
		// dispatched.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests from WeChat are ignored, and the activity stays open.
		;
	}

	@Override
	public void onResp(BaseResp resp) {
		// resp.errCode is never read, so success or failure is decided only by the server's verify
		// answer.
		processRelativeLayout.setBackgroundColor(ColorUtils.getTransparent());
		processRelativeLayout.setVisibility(View.VISIBLE);
		//检查后台是否已经确认订单已经完成
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// doInBackground does no work, so the task's only effect is that
				// getAlipayConfigData runs from onPostExecute on the UI thread.
				new GetAlipayConfigDataTask().execute();
			}
		}, 2000);
	}
	
/****************************检查结果**********************************/
	private class GetAlipayConfigDataTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			getAlipayConfigData();
			super.onPostExecute(result);
		}
	}
/**************************检查和上报服务器***********************************/
private void getAlipayConfigData() {
	RequstClient mRequstClient = new RequstClient();
	mRequstClient.setNormalAuth(this);
	// For an order number N this gives base + "/cmd/payment-verify?platform=wechat&otn=N". A null
	// order number is concatenated as the text "null".
	String URL = getBaseUrl(mRequstClient) + "/cmd/payment-verify?platform=wechat"
			+ "&otn=" + ActionPayActivity.out_trade_no_wechat;
	LoadDatahandler o = new LoadDatahandler() {
		
		@Override
		public void onSuccess(int statusCode, String content, String url) {
			try {
				// The body must look like {"data":{"resultStatus":"SUCCESS"}}. Any other status, a
				// missing key or a non-JSON body ends in payFialed through the else branch or the
				// catch.
				JSONObject jsonData = new JSONObject(content);
				JSONObject tempJson = jsonData.getJSONObject("data");
				String status = tempJson.getString("resultStatus");
				if (status.equals("SUCCESS")) {
					paySuccess();
				} else {
					payFialed(0);
				}
			} catch (Exception e) {
				Log.d(ActionPayActivity.TAG, "getAlipayConfigData-e wechat ="+e);
				payFialed(0);
			}
		}
		@Override
		public void onFailure(String error, String content) {
			try {
				// When the error body is JSON with an "error" object, its message is toasted. A
				// parse error is only printed, and payFialed runs in both cases.
				JSONObject jsonData = new JSONObject(content);
				if (jsonData.has("error")) {
					JSONObject dataJson = jsonData
							.getJSONObject("error");
					String message = dataJson.getString("message");
					Toast.makeText(WXPayEntryActivity.this, message,
							Toast.LENGTH_SHORT).show();
					Log.d(ActionPayActivity.TAG, "getAlipayConfigData-msg wechat ="+message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			payFialed(0);
			super.onFailure(error, content);
		}
	};
	mRequstClient.get(URL, new LoadNewCacheResponsehandlerNoRet(o));
}
/*************************付款不成功****************************/
	/**
	 * 付款仍不成功
	 */
	private void payFialed(int errCode){
		CommonPreferenceDAO preferenceDAO = new CommonPreferenceDAO(this);
		// The stored flag is 1 for failure, and paySuccess stores 0.
		preferenceDAO.setPaysuccess(1);
		MobclickAgent.onEvent(this, "pay_for_wechat_failed");
		finish();
	}
	/******************************付款成功******************************/
	private void paySuccess(){
		CommonPreferenceDAO preferenceDAO = new CommonPreferenceDAO(this);
		preferenceDAO.setPaysuccess(0);
		MobclickAgent.onEvent(this, "pay_for_wechat_success");
		finish();
	}
	/*******************************Url******************************/
	/**
	 * 获取基础URL
	 * 
	 * @param mRequstClient
	 *            RequstClient
	 * @return String 基础URL
	 */
	private String getBaseUrl(RequstClient mRequstClient) {
		AccountPreferences aPre = AccountPreferences.getInstance();
		// When no shared instance exists, the preferences are built from this activity.
		if (aPre == null)
			aPre = new AccountPreferences(this);
		// build the base request-URL
		String baseUrl = mRequstClient.getUrlNew(0);
		// With base B, sid S and aid A, this returns "B/sbe4m/merchant/S/account/A".
		return baseUrl + "/sbe4m/merchant/" + aPre.getSid() + "/account/"
				+ aPre.getAid();
	}
}
