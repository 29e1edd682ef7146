/*
 * Runs the shared SMS log list as a search screen for the filter, time range and tab passed in its
 * Intent, and titles it with the date range. Closing it through the back icon or the back key
 * returns RESULT_OK with isSearchFresh only after a detail screen reported a change.
 */
package com.obmevia.zhanggui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.R;
import com.obmevia.zhanggui.util.StringUtils;

public class MarketSMSSearchActivity extends MarketSMSBaseActivity{
	private boolean isFresh = false;
	/**
	 * Added to the incoming to value; initViews subtracts it again, so the title shows the end
	 * date as it was passed in.
	 */
	private long addTime = 24*60*60;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout and every field are set before super.onCreate, because the base onCreate
		// looks up views and then calls initViews and initDatas, which read them.
		setContentView(R.layout.market_sms_activity_view);
		page = 2;
		filter = getIntent().getStringExtra("filter");
		from = getIntent().getLongExtra("from", 0);
		to = getIntent().getLongExtra("to", 0)  + addTime;
		currentTab = getIntent().getIntExtra("currentTab", 0);
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(this, "view_search_channemSMS_page");
	}
	@Override
	protected void initViews(){
		contentListView.setXListViewListener(xlistener);
		imageView1.setVisibility(View.GONE);
		String fromDate = StringUtils.getDateFromLong(from, "yyyy/MM/dd");
		String strto = StringUtils.getDateFromLong(to-addTime, "yyyy/MM/dd");
		String date = fromDate + "-" + strto;
		titleTextView0.setVisibility(View.GONE);
		titleTextView.setVisibility(View.VISIBLE);
		titleTextView.setText(date);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				goFinish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Only the first key-down event finishes, so held-key repeats do nothing;
				// super.onKeyDown still runs afterwards.
				if (event.getRepeatCount() == 0) {
					goFinish();
				}
			}
		} catch (Exception e) {
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goFinish() {
		Intent returnIntent = new Intent();
		if (isFresh) {
			returnIntent.putExtra("isSearchFresh", isFresh);
			setResult(RESULT_OK, returnIntent);
		} else {
			setResult(RESULT_CANCELED, returnIntent);
		}
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 10022:
				if (data == null)return;
				// The flag is kept for goFinish, and if it is true the list reloads from the first
				// page.
				isFresh = data.getBooleanExtra("isFresh", false);
				if (isFresh) {
					updateFlag = 0;
					new GetDataTask().execute();
				}
				break;
			default:
				break;
			}
		}
	}
}
