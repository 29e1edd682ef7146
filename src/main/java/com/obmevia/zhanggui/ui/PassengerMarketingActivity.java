/*
 * Shows monthly marketing statistics. onCreate binds the views and starts a GetDataTask, whose
 * onPostExecute sends a GET to the base URL plus "page/main-template-show-statistics". The success
 * handler parses data.monthly into PassengerMarBean rows, totals pv and shared into two counters
 * and installs a new adapter. On failure it shows the server's error message. isLoading and the
 * progress overlay bracket each request.
 */
package com.obmevia.zhanggui.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.zhanggui.bean.PassengerMarBean;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.LoadNewCacheResponsehandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.adapter.PassengerMarketingAdapter;
import com.obmevia.zhanggui.ui.base.ActivityBase;
import com.obmevia.zhanggui.util.ColorUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 顾客营销   分享
 */
public class PassengerMarketingActivity extends ActivityBase {

	private ImageView iv_back;
	private ImageView imageView1;
	private LinearLayout contentLinearLayout;
	private ListView itemListView;
	private RelativeLayout processRelativeLayout;

	private TextView titleTextView;
	private TextView lookNumTextView;
	private TextView shareNumTextView;

	/**
	 * The list is reused across loads and cleared at the start of each successful response, so
	 * rows do not accumulate.
	 */
	private ArrayList<PassengerMarBean> passengerMarBeanList;
	private PassengerMarketingAdapter passengerMarketingAdapter;

	/**
	 * Set when a request starts and cleared on success, on a parse error or on failure. initDatas
	 * checks it so a second task is not started while one is pending.
	 */
	private boolean isLoading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.statistics_passenger_marketing_view);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		contentLinearLayout = (LinearLayout) findViewById(R.id.contentLinearLayout);
		itemListView = (ListView) findViewById(R.id.itemListView);
		processRelativeLayout = (RelativeLayout) findViewById(R.id.processRelativeLayout);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		lookNumTextView = (TextView) findViewById(R.id.lookNumTextView);
		shareNumTextView = (TextView) findViewById(R.id.shareNumTextView);

		passengerMarBeanList = new ArrayList<PassengerMarBean>();

		initClicks();
		initViews();
		initDatas();
	}

	private void initViews(){
		imageView1.setVisibility(View.GONE);
		titleTextView.setText(getResources().getString(R.string.statistics_passenger_4));

	}

	private void initClicks() {
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initDatas() {
		if (!isLoading)
			new GetDataTask().execute();
	}

	private void getDataAndRefresh() {
		isLoading = true;
		// The overlay is shown on a white background and covers the content until the request
		// finishes.
		processRelativeLayout.setBackgroundColor(ColorUtils.getWhite());
		processRelativeLayout.setVisibility(View.VISIBLE);
		RequstClient mRequstClient = new RequstClient();
		// Auth is set on the client before getBaseUrl, which receives the same client to build the
		// address.
		mRequstClient.setNormalAuth(PassengerMarketingActivity.this);
		String uri = getBaseUrl(mRequstClient)
				+ "page/main-template-show-statistics";
		LoadDatahandler handler = new LoadDatahandler() {

			@Override
			public void onSuccess(int statusCode, String data, String extra) {
				try {
					passengerMarBeanList.clear();
					JSONObject obj = new JSONObject(data);
					JSONObject data_obj = obj.getJSONObject("data");
					JSONArray monthly_array = data_obj.getJSONArray("monthly");
					// For example, monthly entries with pv 10 and 5 and shared 2 and 1 give totals
					// of 15 and 3. These totals are shown in lookNumTextView and shareNumTextView.
					int pvCout = 0;
					int shareCout = 0;
					for (int i = 0; i < monthly_array.length(); i++) {
						PassengerMarBean passengerMarBean = new PassengerMarBean();
						JSONObject item_obj = monthly_array.getJSONObject(i);
						// getInt throws if month, pv or shared is missing, which sends the whole
						// response to the catch block.
						passengerMarBean.setMonth(item_obj.getInt("month"));
						int pv = item_obj.getInt("pv");
						pvCout = pvCout + pv;
						passengerMarBean.setPv(pv);

						int shared = item_obj.getInt("shared");
						shareCout = shareCout + shared;
						passengerMarBean.setShared(shared);
						passengerMarBeanList.add(passengerMarBean);
					}
					lookNumTextView.setText(pvCout + "");
					shareNumTextView.setText(shareCout + "");

					passengerMarketingAdapter = new PassengerMarketingAdapter(
							PassengerMarketingActivity.this, passengerMarBeanList);
					// A fresh adapter is created on each success instead of notifying the previous
					// one.
					itemListView.setAdapter(passengerMarketingAdapter);

					isLoading = false;
					processRelativeLayout.setVisibility(View.GONE);
					contentLinearLayout.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
					showToast("信息解析错误:" + e.getMessage());
					isLoading = false;
					processRelativeLayout.setVisibility(View.GONE);
					contentLinearLayout.setVisibility(View.GONE);
				}

			}

			@Override
			public void onFailure(String error, String msg) {
				// msg is expected to be JSON holding error.message. Otherwise the JSONException is
				// only printed and no toast appears.
				try {
					JSONObject object2 = new JSONObject(msg);
					if (object2.has("error")) {
						JSONObject error_obj = object2.getJSONObject("error");
						String message = error_obj.getString("message");
						showToast(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				isLoading = false;
				processRelativeLayout.setVisibility(View.GONE);
				contentLinearLayout.setVisibility(View.GONE);
				// The base handler's onFailure runs last, after the overlay has been hidden.
				super.onFailure(error, msg);
			}

		};
		mRequstClient.get(uri, new LoadNewCacheResponsehandler(handler));
	}

    /**
     * doInBackground does nothing, so the task only defers getDataAndRefresh to onPostExecute.
     * That method runs on the main thread, where the views can be touched.
     */
    private class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
        	return null;
        }

        @Override
        protected void onPostExecute(Void result) {
			getDataAndRefresh();
            super.onPostExecute(result);
        }
    }

}
