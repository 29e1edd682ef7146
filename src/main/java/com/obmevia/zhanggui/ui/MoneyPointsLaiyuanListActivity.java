/*
 * Lists where the user's earnings came from. onCreate starts GetDataTask, whose onPostExecute
 * calls getDataAndRefreshList on the UI thread. That method posts the credit/union request and
 * turns each array element into a row map with a title, a time and a price, then binds them
 * through a SimpleAdapter. A missing or empty array shows a toast instead of a list. A progress
 * dialog is shown when the request starts and is hidden on every outcome.
 */
package com.obmevia.zhanggui.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.LoadMoneyResponsehandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.base.ActivityBase;
import com.obmevia.zhanggui.ui.view.LProgrssDialog;
import com.obmevia.zhanggui.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoneyPointsLaiyuanListActivity extends ActivityBase {
	private ListView listView1;
	private String TAG = "MoneyPointsLaiyuanListActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_my_points_laiyuan_list);
		listView1 = (ListView) findViewById(R.id.listView1);

		new GetDataTask().execute();

		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * The request URL combines the money base URL, the stored user id and _version=2. The list is
	 * replaced only when the response parses fully.
	 */
	protected void getDataAndRefreshList() {
		showCustomProgrssDialog();
		RequstClient mRequstClient = new RequstClient();
		AccountPreferences accountPreferences = AccountPreferences.getInstance();
		if (accountPreferences == null) {
			accountPreferences = new AccountPreferences(this);
		}
		String userId = accountPreferences.getAid();
		Log.d(TAG, "userId .... =" + userId);
		String uri = mRequstClient.getMoneyUrl(0) + "/user/credit/union?userId=" + userId + "&_version=2";

		LoadDatahandler o = new LoadDatahandler() {
			@Override
			public void onSuccess(int statusCode, String body, String message) {
				try {
					JSONObject jsonData = new JSONObject(body);
					Log.d(TAG, "jsonData .... =" + jsonData);
					if (jsonData.has("data")) {
						JSONArray jdata = jsonData.getJSONArray("data");
						// The dialog is hidden before the early return, because the hide call
						// after the else branch is skipped on this path.
						if (jdata.length() == 0) {
							Toast.makeText(MoneyPointsLaiyuanListActivity.this, "您暂无财富来源!", Toast.LENGTH_SHORT).show();
							hideCustomProgressDialog();
							return;
						}

						List<Map<String, String>> list = new ArrayList<Map<String, String>>();
						for (int i = 0; i < jdata.length(); i++) {
							// If an element is not an object, the cast throws and the catch below
							// reports it as a parse error.
							JSONObject json = (JSONObject) jdata.get(i);
							Map<String, String> map = new HashMap<String, String>();

							// 渠道名：广告名
							String titleString = json.getString("channelName") + "  :  " + json.getString("adName");
							map.put("title", titleString);
							// The price is shown without scaling, so 3.5 becomes "3.5元".
							Double d = json.getDouble("price");
							map.put("price", d + "元");
							// The long timestamp is formatted with the pattern yyyy-MM-dd HH:mm.
							map.put("unionCreateTime", StringUtils.getDateFromLong1(json.getLong("unionCreateTime"), "yyyy-MM-dd HH:mm"));
							list.add(map);
						}
						// The key array and the id array are matched by position: title goes to
						// tv_1, unionCreateTime to tv_2 and price to tv_3.
						SimpleAdapter adapter = new SimpleAdapter(MoneyPointsLaiyuanListActivity.this, list, R.layout.money_point_laiyuan_item,
								new String[] { "title", "unionCreateTime", "price" },
								new int[] { R.id.tv_1, R.id.tv_2, R.id.tv_3 });
						listView1.setAdapter(adapter);
					} else {
						Toast.makeText(MoneyPointsLaiyuanListActivity.this, "您暂无财富来源!", Toast.LENGTH_SHORT).show();
					}
					hideCustomProgressDialog();
				} catch (Exception e) {
					Log.d(TAG, "e .... =" + e);
					Toast.makeText(MoneyPointsLaiyuanListActivity.this, "信息解析错误:" + e.getMessage(), //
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
	 * Null whenever no dialog is showing. It is created on show and discarded on hide, and because
	 * it is non-cancelable every response path must hide it.
	 */
	private LProgrssDialog m_customProgrssDialog;

	final void showCustomProgrssDialog() {
		if (null == m_customProgrssDialog) {
			m_customProgrssDialog = LProgrssDialog.createProgrssDialog(this);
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
}
