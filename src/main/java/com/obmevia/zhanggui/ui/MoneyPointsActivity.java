/*
 * Shows the user's credit balances from the money service and lets them withdraw the whole
 * available balance. onCreate binds the views and builds the confirmation popup, then starts
 * GetDataTask, whose onPostExecute calls getDataAndRefreshList on the UI thread. That request
 * fills five amount fields and caches availableCredit, alipay, name and mobile. The commit button
 * checks these cached values before showing the popup, and its OK button runs CommitTask, which
 * calls Commit and reloads the profile on success. Both requests share one progress dialog field,
 * which is created on show and cleared on hide.
 */
package com.obmevia.zhanggui.ui;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.LoadMoneyResponsehandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.base.ActivityBase;
import com.obmevia.zhanggui.ui.view.LProgrssDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyPointsActivity extends ActivityBase {
	private TextView tv_1;
	private TextView tv_2;
	private TextView tv_3;
	private TextView tv_4;
	private TextView tv_5;
	private PopupWindow popNormal;
	private TextView tv_pop_1;
	private TextView tv_pop_2;
	private TextView tv_pop_3;
	/**
	 * Raw integer from the profile response, in hundredths of a yuan (1250 is shown as 12.5元). It
	 * stays 0 until the profile loads, which blocks withdrawal, and Commit sends it unscaled.
	 */
	protected int availableCredit;
	/**
	 * These three start empty rather than null so the isEmpty checks in the commit listener work
	 * before the profile has loaded.
	 */
	protected String alipay = "";
	protected String name = "";
	protected String mobile = "";
	private TextView laiyuanTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_my_points);
		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		tv_3 = (TextView) findViewById(R.id.tv_3);
		tv_4 = (TextView) findViewById(R.id.tv_4);
		tv_5 = (TextView) findViewById(R.id.tv_5);

		// GetDataTask does no background work; it only defers getDataAndRefreshList to
		// onPostExecute on the UI thread.
		new GetDataTask().execute();

		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Must run before the commit listener can fire, because that listener writes into
		// tv_pop_1..3 and shows popNormal.
		popNormalInit();

		TextView tv_commit = (TextView) findViewById(R.id.tv_commit);
		tv_commit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before the profile arrives, or when the balance is zero, availableCredit is 0
				// and only a toast is shown.
				if (availableCredit == 0) {
					Toast.makeText(MoneyPointsActivity.this, "当前没有可提现积分!", Toast.LENGTH_SHORT).show();
					return;
				}
				if (alipay.isEmpty() ||//
						name.isEmpty() ||//
						mobile.isEmpty())
				{
					Toast.makeText(MoneyPointsActivity.this, "请去【个人信息】中完善您的姓名/手机号/支付宝信息，信息完整才可以进行提现操作，谢谢！", //
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Both popup amount lines show the available amount already formatted in tv_2, so
				// the popup reflects the last successful load.
				tv_pop_1.setText(tv_2.getText().toString());
				tv_pop_2.setText(tv_2.getText().toString());
				tv_pop_3.setText(alipay);
				// 显示窗口

				Rect frame = new Rect();

				// The visible frame's top edge is below the status bar, and it is used as the
				// popup's y offset so the popup is not drawn under it.
				getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

				LinearLayout layout_main = (LinearLayout) findViewById(R.id.layout_main);
				popNormal.showAtLocation(layout_main, Gravity.RIGHT + Gravity.TOP, 0, frame.top);
			}

		});

		TextView tv_list = (TextView) findViewById(R.id.tv_list);
		tv_list.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(MoneyPointsActivity.this, MoneyPointsListActivity.class);
				startActivity(it);
			}

		});

		laiyuanTextView = (TextView) findViewById(R.id.laiyuanTextView);

		laiyuanTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(MoneyPointsActivity.this, MoneyPointsLaiyuanListActivity.class);
				startActivity(it);
			}
		});
	}

	/**
	 * Builds the full-screen confirmation popup once. OK dismisses it and starts the withdrawal
	 * through CommitTask, and Cancel only dismisses it.
	 */
	private void popNormalInit() {
		// 通过布局生成View实例
		LayoutInflater inflaterPop = LayoutInflater.from(this);
		View viewPop = inflaterPop.inflate(R.layout.money_pop, null);

		// 生成PopuwindWindow实例
		popNormal = new PopupWindow(viewPop, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);

		// 为控件寻址
		tv_pop_1 = (TextView) viewPop.findViewById(R.id.tv_1);
		tv_pop_2 = (TextView) viewPop.findViewById(R.id.tv_2);
		tv_pop_3 = (TextView) viewPop.findViewById(R.id.tv_3);
		Button btnOK = (Button) viewPop.findViewById(R.id.btn_ok);
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popNormal.dismiss();
				new CommitTask().execute();
			}
		});
		Button btnCancel = (Button) viewPop.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popNormal.dismiss();
			}
		});
		// 设置相关参数
		popNormal.setOutsideTouchable(true);
		popNormal.setFocusable(true);
	}

	/**
	 * Posts a profile request for the stored user id. If AccountPreferences has no shared instance
	 * yet, a new one is built from this activity.
	 */
	protected void getDataAndRefreshList() {
		showCustomProgrssDialog();
		RequstClient mRequstClient = new RequstClient();
		AccountPreferences accountPreferences = AccountPreferences.getInstance();
		if (accountPreferences == null) {
			accountPreferences = new AccountPreferences(this);
		}
		String uri = mRequstClient.getMoneyUrl(0) + "/user/profile?userId=" + accountPreferences.getAid()
				+ "&_version=2";

		LoadDatahandler o = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String body, String message) {
				try {
					JSONObject jsonData = new JSONObject(body);
					if (jsonData.has("data")) {
						JSONObject jdata = jsonData.getJSONObject("data");
						// Amounts arrive in hundredths and are divided by 100 as doubles. For
						// example, 1250 becomes 12.5 and is shown as "12.5元".
						Double d = jdata.getDouble("availableCredit");
						d = d / 100;
						tv_1.setText(d + "元");

						d = jdata.getDouble("availableCredit");
						d = d / 100;
						// The undivided integer is kept separately because Commit needs the raw
						// credit count.
						availableCredit = jdata.getInt("availableCredit");
						tv_2.setText(d + "元");

						d = jdata.getDouble("applyCredit");
						d = d / 100;
						tv_3.setText(d + "元");

						d = jdata.getDouble("totalCredit");
						d = d / 100;
						tv_4.setText(d + "元");

						d = jdata.getDouble("earning");
						d = d / 100;
						tv_5.setText(d + "元");

						// getString throws if a key is missing. The catch then shows a toast, but
						// the amounts set above stay on screen.
						alipay = jdata.getString("alipay");
						name = jdata.getString("name");
						mobile = jdata.getString("mobile");
					}
					// If there is no "data" key, nothing is updated and the dialog is simply
					// hidden.
					hideCustomProgressDialog();
				} catch (Exception e) {
					Toast.makeText(MoneyPointsActivity.this, "用户信息解析错误:" + e.getMessage(), //
							Toast.LENGTH_SHORT).show();
					hideCustomProgressDialog();
				}
			}

			@Override
			public void onFailure(String error, String message) {
				hideCustomProgressDialog();
				super.onFailure(error, message);
			}
		};

		mRequstClient.post(uri, new LoadMoneyResponsehandler(o));
	}

	private class GetDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			getDataAndRefreshList();
			super.onPostExecute(result);
		}
	}

	/**
	 * Asks the service to exchange the entire availableCredit for the stored user. An errorCode of
	 * "0" means success, which shows a toast and reloads the balances. Any other code shows
	 * errorMsg or a generic message, and code "4" also opens MoneyIndexActivity.
	 */
	public void Commit() {
		showCustomProgrssDialog();
		RequstClient mRequstClient = new RequstClient();

		AccountPreferences accountPreferences = AccountPreferences.getInstance();
		if (accountPreferences == null) {
			accountPreferences = new AccountPreferences(this);
		}

		String uri = mRequstClient.getMoneyUrl(0) + "/user/credits/exchange?userId="
				+ accountPreferences.getAid() + "&_version=2";
		uri += "&credits=" + availableCredit;
		// Uri.encode percent-escapes the account name so that non-ASCII names form a valid query
		// value.
		uri += "&accountName=" + Uri.encode(accountPreferences.getA_name());

		LoadDatahandler o = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String body, String message) {
				// The dialog is hidden first. The success path then calls getDataAndRefreshList,
				// which creates a fresh dialog because hiding cleared the field.
				hideCustomProgressDialog();
				JSONObject jsonData;
				try {
					jsonData = new JSONObject(body);
					String errorCode = jsonData.getString("errorCode");
					if (!errorCode.equals("0")) {
						if (jsonData.has("errorMsg")) {
							Toast.makeText(MoneyPointsActivity.this, jsonData.getString("errorMsg"), //
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MoneyPointsActivity.this, "未知错误!", //
									Toast.LENGTH_SHORT).show();
						}

						if (errorCode.equals("4")) {
							Intent it = new Intent(MoneyPointsActivity.this, MoneyIndexActivity.class);
							startActivity(it);
						}
					} else {
						Toast.makeText(MoneyPointsActivity.this, "提现成功!", //
								Toast.LENGTH_SHORT).show();
						getDataAndRefreshList();
					}
				} catch (JSONException e) {
					// The dialog was already hidden and the field nulled above, so this call does
					// nothing.
					hideCustomProgressDialog();
					e.printStackTrace();
					Toast.makeText(MoneyPointsActivity.this, "未知错误!", //
							Toast.LENGTH_SHORT).show();
					getDataAndRefreshList();
				}
			}

			@Override
			public void onFailure(String error, String message) {
				hideCustomProgressDialog();
				Toast.makeText(MoneyPointsActivity.this, "提现失败!", //
						Toast.LENGTH_SHORT).show();
				super.onFailure(error, message);
			}
		};

		mRequstClient.post(uri, new LoadMoneyResponsehandler(o));
	}

	private class CommitTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Commit();
			super.onPostExecute(result);
		}
	}

	/**
	 * Null whenever no dialog is showing. Show creates one lazily and hide dismisses and discards
	 * it, so each request cycle uses a new dialog.
	 */
	private LProgrssDialog m_customProgrssDialog;

	final void showCustomProgrssDialog() {
		if (null == m_customProgrssDialog) {
			m_customProgrssDialog = LProgrssDialog.createProgrssDialog(this);
		}

		if (null != m_customProgrssDialog) {

			m_customProgrssDialog.show();
			// Non-cancelable, so only hideCustomProgressDialog can remove it and each request path
			// must call it.
			m_customProgrssDialog.setCancelable(false);
		}
	}

	final void hideCustomProgressDialog() {
		if (null != m_customProgrssDialog) {
			m_customProgrssDialog.dismiss();
			m_customProgrssDialog = null;
		}
	}
}
