/*
 * Runs an SMS top-up purchase screen: it loads a list of SMS packages and a payment path from the
 * server, lets the user pick a package, and starts either an Alipay or a WeChat payment. Each
 * network step is started from an AsyncTask whose onPostExecute runs the request code on the UI
 * thread. The chosen volume and amount, the platform string and the server-issued trade number are
 * kept in fields, which later steps read back. After an Alipay payment the screen asks the server
 * to verify the trade, and onResume shows any result stored in preferences.
 */
package com.obmevia.zhanggui.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.application.CommonPreferenceDAO;
import com.obmevia.zhanggui.bean.ActionPayBean;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.LoadNewCacheResponsehandlerNoRet;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.adapter.ActionPayAdapter;
import com.obmevia.zhanggui.ui.base.ActivityBase;
import com.obmevia.zhanggui.util.ColorUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动充值
 *
 */
@SuppressLint("HandlerLeak")
public class ActionPayActivity extends ActivityBase {

	public static String TAG = "ActionPayActivityTAG";

	/**
	 * Public and static, so these values outlive this instance and can be read by name without a
	 * reference to the activity; both are filled in by getWechatData.
	 */
	public static String verify_wechat = "";// 微信验证链接
	public static String out_trade_no_wechat = "";// 微信支付外部交易ID

	private ImageView iv_back;
	private ImageView imageView1;

	/**
	 * Guards initDatas against starting a second package load; set true in getDataAndRefresh and
	 * cleared by every success, error and failure branch.
	 */
	private boolean isLoading = false;
	private RelativeLayout contentRelativeLayout;
	private RelativeLayout alipayRelativeLayout;
	private RelativeLayout wechatRelativeLayout;
	private RelativeLayout processRelativeLayout;
	private TextView titleTextView;
	private ListView itemListView;
	private TextView smsNumTextView;

	private ActionPayAdapter actionPayAdapter;

	private ArrayList<ActionPayBean> actionPayBeanList;

	/**
	 * The message code that mHandler reacts to by starting Alipay verification.
	 */
	private final int SDK_PAY_FLAG = 1;
	/**
	 * Stays 0 until a package row is tapped, so both pay methods refuse to build a request before
	 * a selection.
	 */
	private int volume = 0;// 充值短信条数
	private int amount = 0;// 充值价格
	/**
	 * Relative path for the payment request, taken from the package-list response; it stays empty
	 * until that load succeeds.
	 */
	private String payUrl = "";
	/**
	 * Set to "alipay" or "wechat" just before the matching task starts, and sent as a query
	 * parameter in both the pay and verify requests.
	 */
	private String platform = "";
	private IWXAPI api;
	private String WXId = "YOUR_WECHAT_APP_ID";

	/**
	 * Signed order string from the server, passed unchanged to the Alipay PayTask.
	 */
	private String sign = "";
	private String out_trade_no_alipay = "";// 支付宝外部交易ID
	private String verify_alipay = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_pay_activity_view);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		itemListView = (ListView) findViewById(R.id.itemListView);
		alipayRelativeLayout = (RelativeLayout) findViewById(R.id.alipayRelativeLayout);
		wechatRelativeLayout = (RelativeLayout) findViewById(R.id.wechatRelativeLayout);
		processRelativeLayout = (RelativeLayout) findViewById(R.id.processRelativeLayout);
		contentRelativeLayout = (RelativeLayout) findViewById(R.id.contentRelativeLayout);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		smsNumTextView = (TextView) findViewById(R.id.smsNumTextView);
		actionPayBeanList = new ArrayList<ActionPayBean>();

		// The WeChat API object must be created and registered with the app id before
		// isWXAppInstalledAndSupported or sendReq is used.
		api = WXAPIFactory.createWXAPI(this, WXId);
		api.registerApp(WXId);

		// Views are bound above, before these calls, because initViews and initClicks use the
		// fields that findViewById filled in.
		initViews();
		initClicks();
		initDatas();

		// 查看充值页面
		MobclickAgent.onEvent(ActionPayActivity.this,
				"view_channelSMS_charge_page");
	}

	private void initViews() {
		// imageView1 is hidden because this screen does not use it.
		imageView1.setVisibility(View.GONE);
		titleTextView.setText(getResources().getString(
				R.string.action_pay_title));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back-key event (repeat count 0) sets RESULT_OK and finishes; held-key
		// repeats fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			try {
				int repeatCount = event.getRepeatCount();
				if (repeatCount == 0) {
					Intent data = new Intent();
					setResult(Activity.RESULT_OK, data);
					finish();
				}
			} catch (Exception e) {

			}

		}

		return super.onKeyDown(keyCode, event);

	}

	private void initClicks() {

		// Finishes with RESULT_OK and an empty Intent, the same result the back key gives.
		iv_back.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				Intent data = new Intent();
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});

		alipayRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				platform = "alipay";
				new GetAlipayDataTask().execute();
			}
		});

		wechatRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Stops before platform is set or any request is made when WeChat is absent or too
				// old.
				if (!isWXAppInstalledAndSupported()) {
					showToast(getString(R.string.common_wechant));
					return;
				}
				platform = "wechat";
				new GetWechatDataTask().execute();

			}
		});

		itemListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// arg2 is the tapped row's position in actionPayBeanList, so volume and amount
				// come from the bean shown in that row.
				volume = actionPayBeanList.get(arg2).getVolume();
				amount = actionPayBeanList.get(arg2).getPrice();

				// Marks the tapped row in the adapter; notifyDataSetChanged redraws the list so
				// the mark shows.
				actionPayAdapter.setCheck(arg2);
				actionPayAdapter.notifyDataSetChanged();

			}
		});

	}

	private void initDatas() {

		if (!isLoading) {
			new GetDataTask().execute();
		}

	}

	private void getDataAndRefresh() {

		// Cleared first so a reload does not append the new packages to old ones.
		actionPayBeanList.clear();

		isLoading = true;
		// During this load the overlay uses the detail background colour; the pay and verify steps
		// use a transparent one instead.
		processRelativeLayout.setBackgroundColor(ColorUtils.getDetailBack());
		processRelativeLayout.setVisibility(View.VISIBLE);

		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(ActionPayActivity.this);
		String uri = getBaseUrl(mRequstClient) + "page/messages-purchase";

		LoadDatahandler dataHandler = new LoadDatahandler() {

			@Override
			public void onSuccess(int statusCode, String data, String extra) {
				try {
					JSONObject jsonData0 = new JSONObject(data);
					JSONObject jsonData = jsonData0.getJSONObject("data");
					JSONObject linksData = jsonData.getJSONObject("links");

					// payUrl must be stored before the goods loop; getAlipayData and getWechatData
					// append it to the base URL.
					payUrl = linksData.getString("pay");

					JSONArray goodsArray = jsonData.getJSONArray("goods");
					// Each goods entry needs integer volume, discount and price keys; a missing
					// key throws, and the catch below hides the content.
					for (int i = 0; i < goodsArray.length(); i++) {
						JSONObject goodObject = goodsArray.getJSONObject(i);
						ActionPayBean actionPayBean = new ActionPayBean();
						actionPayBean.setVolume(goodObject.getInt("volume"));
						actionPayBean.setDiscount(goodObject
								.getInt("discount"));
						actionPayBean.setPrice(goodObject.getInt("price"));
						actionPayBeanList.add(actionPayBean);
					}
					// A new adapter is built on each successful load, so the item click listener
					// always works on the adapter for the current list.
					actionPayAdapter = new ActionPayAdapter(
							ActionPayActivity.this, actionPayBeanList);
					itemListView.setAdapter(actionPayAdapter);
					isLoading = false;
					processRelativeLayout.setVisibility(View.GONE);
					contentRelativeLayout.setVisibility(View.VISIBLE);

				} catch (Exception e) {
					Log.d(TAG, "messages-purchase-e  =" + e);
					isLoading = false;
					processRelativeLayout.setVisibility(View.GONE);
					// On any parse error the whole content area stays hidden, so the user cannot
					// pick a package from a partial list.
					contentRelativeLayout.setVisibility(View.GONE);
				}

			}

			@Override
			public void onFailure(String error, String message) {
				try {
					// The failure body is read as JSON with an optional error.message, which is
					// shown as a toast; a body that is not JSON is only printed.
					JSONObject jsonData = new JSONObject(message);
					if (jsonData.has("error")) {
						JSONObject errorObject = jsonData
								.getJSONObject("error");
						String msg = errorObject.getString("message");
						showToast(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				isLoading = false;
				processRelativeLayout.setVisibility(View.GONE);
				contentRelativeLayout.setVisibility(View.GONE);
				super.onFailure(error, message);
			}
		};

		mRequstClient.get(uri,
				new LoadNewCacheResponsehandlerNoRet(dataHandler));

	}

	/**
	 * doInBackground does nothing, so the task only delays getDataAndRefresh until onPostExecute,
	 * which runs on the UI thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			getDataAndRefresh();
			super.onPostExecute(result);
		}
	}

	private void getAlipayData() {

		// The platform check after this one never fails on the click paths shown, because each
		// click handler sets platform before starting its task.
		if (volume <= 0) {
			showToast("请选择充值金额！");
			return;
		}
		if (platform.isEmpty()) {
			showToast("请选择充值平台！");
			return;
		}

		processRelativeLayout
				.setBackgroundColor(ColorUtils.getTransparent());

		processRelativeLayout.setVisibility(View.VISIBLE);

		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(ActionPayActivity.this);
		// With payUrl "p", platform "alipay", volume 100 and amount 10 this gives base +
		// "p?platform=alipay&volume=100&amount=10", built with getBaseUrlNon rather than
		// getBaseUrl.
		final String uri = getBaseUrlNon(mRequstClient) + payUrl + "?platform="
				+ platform + "&volume=" + volume + "&amount=" + amount;

		LoadDatahandler dataHandler = new LoadDatahandler() {

			@Override
			public void onSuccess(int statusCode, String data, String extra) {
				try {
					JSONObject jsonData0 = new JSONObject(data);
					JSONObject jsonData = jsonData0.getJSONObject("data");
					JSONObject jsonLinks = jsonData.getJSONObject("links");
					// The verify link and trade number are stored before the payment starts;
					// getAlipayConfigData sends out_trade_no_alipay to the server as otn.
					verify_alipay = jsonLinks.getString("verify");
					out_trade_no_alipay = jsonData.getString("out_trade_no");
					sign = jsonData.getString("sign");
					// The Alipay call runs on its own thread, off the UI thread; verification is
					// started only after pay returns.
					Runnable payRunnable = new Runnable() {
						@Override
						public void run() {
							PayTask alipay = new PayTask(ActionPayActivity.this);
							alipay.pay(sign, true);
							new GetAlipayConfigDataTask().execute();
						}
					};
					Thread payThread = new Thread(payRunnable);
					payThread.start();
					// The overlay is hidden as soon as the thread starts, not when the payment
					// ends; getAlipayConfigData shows it again.
					processRelativeLayout.setVisibility(View.GONE);
				} catch (Exception e) {
					Log.d(TAG, "getAlipayData-e  =" + e);
					processRelativeLayout.setVisibility(View.GONE);
				}

			}

			@Override
			public void onFailure(String error, String message) {
				try {
					JSONObject jsonData = new JSONObject(message);
					if (jsonData.has("error")) {
						JSONObject errorObject = jsonData
								.getJSONObject("error");
						String msg = errorObject.getString("message");
						showToast(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				processRelativeLayout.setVisibility(View.GONE);
				super.onFailure(error, message);
			}
		};

		mRequstClient.get(uri,
				new LoadNewCacheResponsehandlerNoRet(dataHandler));
	}

	private class GetAlipayDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			getAlipayData();
			super.onPostExecute(result);
		}
	}

	private void getWechatData() {

		if (volume <= 0) {
			showToast("请选择充值金额！");
			return;
		}
		if (platform.isEmpty()) {
			showToast("请选择充值平台！");
			return;
		}

		processRelativeLayout
				.setBackgroundColor(ColorUtils.getTransparent());

		processRelativeLayout.setVisibility(View.VISIBLE);

		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(ActionPayActivity.this);
		// Built the same way as the Alipay request; platform here is "wechat".
		final String uri = getBaseUrlNon(mRequstClient) + payUrl + "?platform="
				+ platform + "&volume=" + volume + "&amount=" + amount;

		LoadDatahandler dataHandler = new LoadDatahandler() {

			@Override
			public void onSuccess(int statusCode, String data, String extra) {
				try {
					JSONObject jsonData0 = new JSONObject(data);
					JSONObject jsonData = jsonData0.getJSONObject("data");
					// out_trade_no is optional here, and the static field keeps its previous value
					// when the key is absent.
					if (jsonData.has("out_trade_no")) {
						String temp = jsonData.getString("out_trade_no");
						out_trade_no_wechat = temp;
					}
					JSONObject jsonLinks = jsonData.getJSONObject("links");
					verify_wechat = jsonLinks.getString("verify");

					// Every PayReq field except extData comes straight from the server response;
					// any missing key throws before sendReq, so the WeChat app is not opened.
					PayReq req = new PayReq();
					req.appId = jsonData.getString("appid");
					req.partnerId = jsonData.getString("partnerid");
					req.prepayId = jsonData.getString("prepayid");
					req.nonceStr = jsonData.getString("noncestr");
					req.timeStamp = jsonData.getString("timestamp");
					req.packageValue = jsonData.getString("package");
					req.sign = jsonData.getString("sign");
					req.extData = "app data";
					api.sendReq(req);

					processRelativeLayout.setVisibility(View.GONE);

				} catch (Exception e) {
					Log.d(TAG, "getWechatData-e  =" + e);
					processRelativeLayout.setVisibility(View.GONE);
				}

			}

			@Override
			public void onFailure(String error, String message) {
				try {
					JSONObject jsonData = new JSONObject(message);
					if (jsonData.has("error")) {
						JSONObject errorObject = jsonData
								.getJSONObject("error");
						String msg = errorObject.getString("message");
						showToast(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				processRelativeLayout.setVisibility(View.GONE);
				super.onFailure(error, message);
			}
		};

		mRequstClient.get(uri,
				new LoadNewCacheResponsehandlerNoRet(dataHandler));
	}

	private class GetWechatDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			getWechatData();
			super.onPostExecute(result);
		}
	}

	/**
	 * Starts Alipay verification whenever it receives a SDK_PAY_FLAG message; every other message
	 * is ignored.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {

			Log.d(TAG, "msg =" + msg);
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				Log.d(TAG, "SDK_PAY_FLAG =");
				new GetAlipayConfigDataTask().execute();
				return;
			}
			default:
				break;
			}
		};
	};

	private void getAlipayConfigData() {

		processRelativeLayout
				.setBackgroundColor(ColorUtils.getTransparent());

		processRelativeLayout.setVisibility(View.VISIBLE);

		// 空循环，仅作短暂延时
		int i;
		// The loop leaves i at 2000, which the next line logs.
		for (i = 0; i < 2000; i++) {
			
		}
		
		Log.d(TAG, "i  =" + i);
		
		RequstClient mRequstClient = new RequstClient();
		mRequstClient.setNormalAuth(ActionPayActivity.this);
		// Only the Alipay trade number is sent as otn, so this verification applies only to Alipay
		// payments.
		final String uri = getBaseUrl(mRequstClient)
				+ "cmd/payment-verify?platform=" + platform + "&otn="
				+ out_trade_no_alipay;

		Log.d(TAG, "uri  =" + uri);
		
		LoadDatahandler dataHandler = new LoadDatahandler() {

			@Override
			public void onSuccess(int statusCode, String data, String extra) {
				try {
					JSONObject jsonData0 = new JSONObject(data);
					JSONObject jsonData = jsonData0.getJSONObject("data");

					// "open" maps to the waiting message, TRADE_SUCCESS and TRADE_FINISHED to
					// success, and every other status, or a parse error, to failure.
					String resultStatus = jsonData.getString("resultStatus");
					if (resultStatus.equals("open")) {// 处理中
						payFialed(1);
					} else if (resultStatus.equals("TRADE_SUCCESS")
							|| resultStatus.equals("TRADE_FINISHED")) {// 交易成功
						paySuccess();
					} else {// 支付失败
						payFialed(0);
					}

				} catch (Exception e) {
					Log.d(TAG, "getAlipayConfigData-e  =" + e);
					payFialed(0);
				}

			}

			@Override
			public void onFailure(String error, String message) {
				try {
					JSONObject jsonData = new JSONObject(message);
					if (jsonData.has("error")) {
						JSONObject errorObject = jsonData
								.getJSONObject("error");
						String msg = errorObject.getString("message");
						Log.d(TAG, "getAlipayConfigData-msg  =" + msg);
						showToast(msg);
					}
				} catch (JSONException e) {
					Log.d(TAG, "JSONException-e  =" + e);
					e.printStackTrace();
				}
				payFialed(0);
				super.onFailure(error, message);
			}
		};

		mRequstClient.get(uri,
				new LoadNewCacheResponsehandlerNoRet(dataHandler));
	}

	/**
	 * code 1 shows the waiting text and any other value shows the failure text; both record the
	 * same analytics event and hide the overlay.
	 */
	private void payFialed(int code) {
		processRelativeLayout.setVisibility(View.GONE);
		if (code == 1) {
			showToast(getResources().getString(R.string.action_pay_wait));
		} else {
			showToast(getResources().getString(R.string.action_pay_fail));
		}
		// 支付宝支付失败
		MobclickAgent.onEvent(ActionPayActivity.this,
				"pay_for_alipay_failed");
	}

	private void paySuccess() {
		processRelativeLayout.setVisibility(View.GONE);
		showToast(getResources().getString(R.string.action_pay_success));
		// 支付宝支付成功
		MobclickAgent.onEvent(ActionPayActivity.this,
				"pay_for_alipay_success");
	}

	/**
	 * Like the other tasks, this one does no background work; it only runs getAlipayConfigData on
	 * the UI thread.
	 */
	private class GetAlipayConfigDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.d(TAG, "onPostExecute-e  =");
			getAlipayConfigData();
			super.onPostExecute(result);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		CommonPreferenceDAO commonPreferenceDAO = new CommonPreferenceDAO(
				ActionPayActivity.this);
		// Read each time the screen comes back into view, so a result stored while the activity
		// was in the background is shown on return.
		int paysuccess = commonPreferenceDAO.getPaysuccess();// -1无操作;0支付成功；其他为支付失败
		if (paysuccess >= 0) {
			if (paysuccess == 0) {

				commonPreferenceDAO.getAlert();
				commonPreferenceDAO.getBalance();
				paySuccess();
			} else {
				payFialed(0);
			}

			// All three values are set back to -1 after handling, so the same result is not shown
			// again on the next resume.
			commonPreferenceDAO.setPaysuccess(-1);
			commonPreferenceDAO.setBalance(-1);
			commonPreferenceDAO.setAlert(-1);
		}

	}

	/**
	 * 检查微信是否安装以及支持支付功能
	 */
	private boolean isWXAppInstalledAndSupported() {
		// Returns true only when the WeChat app is installed and also reports that it supports the
		// API.
		boolean sIsWXAppInstalledAndSupported = api.isWXAppInstalled()
				&& api.isWXAppSupportAPI();
		return sIsWXAppInstalledAndSupported;
	}
}
