/*
 * Feedback form that prefills the phone field from the launching intent's "phone" extra. It
 * requires an 11-character phone and a message of 5 to 500 characters, then posts both. The commit
 * button starts CommitTask, whose empty background step leads to onPostExecute on the UI thread.
 * That calls the CommitTask method, which shows the progress dialog, builds the URL with encoded
 * inputs and posts it through RequstClient. The LoadDatahandler reads errorCode from the JSON
 * reply, toasts errorMsg, a fallback or success, finishes on "0" and hides the dialog.
 */
package com.obmevia.zhanggui.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 用户反馈
 * 
 */
public class MoneyPersonDetailActivity extends ActivityBase {
	private EditText tv_member_phone;
	private EditText tv_msg;
	private LProgrssDialog m_customProgrssDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_person_detail);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_user_detail_back);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MoneyPersonDetailActivity.this.finish();
			}
		});
		Intent it = this.getIntent();
		tv_member_phone = (EditText) findViewById(R.id.tv_member_phone);
		tv_msg = (EditText) findViewById(R.id.tv_msg);
		tv_member_phone.setText(it.getStringExtra("phone"));
		// Puts the cursor after the prefilled number.
		tv_member_phone.setSelection(it.getStringExtra("phone").length());
		TextView tv_commit = (TextView) findViewById(R.id.tv_commit);
		tv_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String mobile = tv_member_phone.getText().toString();
				// Only the length is checked, so any 11 characters pass. For example, a
				// 4-character message gets the 5-character toast and a 501-character one gets the
				// 500 limit toast.
				if (mobile != null && mobile.length() == 11) {
					String msg = tv_msg.getText().toString();
					if (msg.length() < 5) {
						Toast.makeText(MoneyPersonDetailActivity.this,
								"反馈内容需要在5字以上!", Toast.LENGTH_SHORT).show();
					} else if (msg.length() > 500) {
						Toast.makeText(MoneyPersonDetailActivity.this,
								"反馈内容需要在500字以内!", Toast.LENGTH_SHORT).show();
					} else {
						new CommitTask().execute();
					}
				} else {
					Toast.makeText(MoneyPersonDetailActivity.this, "请正确填写手机号!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * The method shares the inner class's name. Java keeps method and type names apart, so
	 * CommitTask() in onPostExecute calls this method.
	 */
	protected void CommitTask() {
		showCustomProgrssDialog();

		RequstClient mRequstClient = new RequstClient();
		AccountPreferences preferences = AccountPreferences.getInstance();
		if (preferences == null) {
			preferences = new AccountPreferences(this);
		}
		// getMoneyUrl(0) gives the base. userId and _version=2 are appended as they are, and the
		// user's inputs follow in encoded form.
		String uri = mRequstClient.getMoneyUrl(0) + "/user/feedback?userId="
				+ preferences.getAid() + "&_version=" + 2;
		// 用户输入需编码后再拼入查询参数
		try {
			// Encoding keeps characters such as & or = in the input as part of the value. A space
			// becomes + and non-ASCII text becomes %-escaped UTF-8 bytes.
			uri += ("&mobile=" + URLEncoder.encode(tv_member_phone.getText().toString(), "UTF-8"));
			uri += ("&body=" + URLEncoder.encode(tv_msg.getText().toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Java requires every runtime to support UTF-8, so this branch is not expected to run.
			// It still hides the dialog it opened.
			hideCustomProgressDialog();
			e.printStackTrace();
			return;
		}
		LoadDatahandler handler = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String data, String extra) {
				try {
					JSONObject jsonData = new JSONObject(data);
					String errorCode = jsonData.getString("errorCode");
					// errorCode is compared as a string. A missing key throws JSONException, which
					// is handled below.
					if (!errorCode.equals("0")) {
						if (jsonData.has("errorMsg")) {
							Toast.makeText(MoneyPersonDetailActivity.this,
									jsonData.getString("errorMsg"),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MoneyPersonDetailActivity.this,
									"未知错误!", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(MoneyPersonDetailActivity.this, "反馈成功!",
								Toast.LENGTH_SHORT).show();
						// finish comes before the hideCustomProgressDialog call below, which still
						// dismisses the dialog.
						finish();
					}
				} catch (JSONException e) {
					hideCustomProgressDialog();
					e.printStackTrace();
				}

				// Runs after both branches and after the catch. A second hide does nothing because
				// the first one sets the field to null.
				hideCustomProgressDialog();
			}

			@Override
			public void onFailure(String error, String message) {
				Toast.makeText(MoneyPersonDetailActivity.this, "反馈失败!",
						Toast.LENGTH_SHORT).show();
				hideCustomProgressDialog();
				super.onFailure(error, message);
			}

		};
		mRequstClient.post(uri, new LoadMoneyResponsehandler(handler));
	}

	/**
	 * Built lazily and reused. hideCustomProgressDialog clears the field, so the next show builds
	 * a new dialog. It is made non-cancelable so the user waits for the reply.
	 */
	final void showCustomProgrssDialog() {
		if (null == m_customProgrssDialog) {
			m_customProgrssDialog = LProgrssDialog
					.createProgrssDialog(MoneyPersonDetailActivity.this);
		}
		if (null != m_customProgrssDialog) {
			m_customProgrssDialog.show();
			m_customProgrssDialog.setCancelable(false);
		}
	}

	final void hideCustomProgressDialog() {
		if (null != m_customProgrssDialog) {
			m_customProgrssDialog.dismiss();
			m_customProgrssDialog = null;
		}
	}

	/**
	 * Does no background work. It only moves the request to onPostExecute on the UI thread, where
	 * the views, dialog and toasts are used.
	 */
	private class CommitTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			CommitTask();
			super.onPostExecute(result);
		}
	}
}
