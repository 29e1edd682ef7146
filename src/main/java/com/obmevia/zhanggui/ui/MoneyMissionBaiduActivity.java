/*
 * Hosts the OffersView wall inside contentRelativeLayout. On back, it hands the latest point total
 * and currency name to the caller and saves them through CommonPreferenceDAO. Each
 * OffersManager.getPoints call raises pendingPointsRequests, and each success or failure callback
 * lowers it on the UI thread. A back tap sets backPending, asks for fresh points and finishes only
 * once the count reaches zero. The last answer does this by clicking iv_back again.
 */
package com.obmevia.zhanggui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.mobads.appoffers.OffersManager;
import com.baidu.mobads.appoffers.OffersView;
import com.baidu.mobads.appoffers.PointsUpdateListener;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.application.CommonPreferenceDAO;
import com.obmevia.zhanggui.ui.base.ActivityBase;

public class MoneyMissionBaiduActivity extends ActivityBase {

	private ImageView iv_back;
	private RelativeLayout contentRelativeLayout;
	private String TAG = "MoneyMissionLianMengActivity";
	private int points = 0;
	/**
	 * Counts getPoints calls that the update listener has not yet answered. It is only changed on
	 * the UI thread and is kept from going below zero.
	 */
	private int pendingPointsRequests = 0;
	/**
	 * Set by the first back tap, so later taps send no new request. A double tap therefore adds
	 * one pending request, not two.
	 */
	private boolean backPending = false;
	private CommonPreferenceDAO commonPreferenceDAO;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_missions_lianmeng_baidu_view);
		
		iv_back = (ImageView)findViewById(R.id.iv_back);
		contentRelativeLayout = (RelativeLayout)findViewById(R.id.contentRelativeLayout);
		commonPreferenceDAO = new CommonPreferenceDAO(getApplicationContext());
		
		AccountPreferences preferences = AccountPreferences.getInstance();
		if (preferences == null) {
			preferences = new AccountPreferences(MoneyMissionBaiduActivity.this);
		}
		String userId = preferences.getAid();
		// The account id is set as the wall's user name before initView builds the OffersView.
		OffersManager.setUserName(this, userId);
		
		initView();
		initClick();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The count is raised before the call, so an early answer still finds a request to
		// subtract. For example, resume and then back makes the count 1 and then 2, and finishing
		// waits for both answers.
		pendingPointsRequests++;
		OffersManager.getPoints(this);
	}
	
	
	private void initView(){
		boolean showTitleBar = false;
		OffersView ov = new OffersView(this, showTitleBar);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rllp.addRule(RelativeLayout.BELOW,100);
		contentRelativeLayout.addView(ov,rllp);
	}
	
	private void initClick(){
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//设置baidu的积分
				if (!backPending) {
					backPending = true;
					pendingPointsRequests++;
					OffersManager.getPoints(MoneyMissionBaiduActivity.this);
				}
				// Returns while any request is still open. When the count reaches zero,
				// onPointsAnswered calls performClick, which comes back here with backPending
				// already true.
				if (pendingPointsRequests > 0) {
					return;
				}
				String currencyName = OffersManager.getCurrencyName(MoneyMissionBaiduActivity.this);
				
				Intent intent = new Intent(MoneyMissionBaiduActivity.this,MoneyMissionLianMengActivity.class);
				// points changes only inside the update callback below; this runs once every
				// request, including the one made on this click, has answered there.
				intent.putExtra("points", points);
				intent.putExtra("currencyName", currencyName);
				
				// Saved so MoneyMissionLianMengActivity can show this total from initView even
				// when no result arrives.
				commonPreferenceDAO.setPointsBaidu(points);
				commonPreferenceDAO.setCurrencyNameBaidu(currencyName);
				
				
				Log.d(TAG, "points ..... ="+points);
				Log.d(TAG, "currencyName ..... ="+currencyName);
				
				//返回上级页面时
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		
		
		OffersManager.setPointsUpdateListener(this, new PointsUpdateListener() {
			// Runs on the UI thread from the callbacks below.
			private void onPointsAnswered() {
				// The guard stops an answer that was never counted from making the count negative.
				if (pendingPointsRequests > 0) {
					pendingPointsRequests--;
				}
				if (backPending && pendingPointsRequests == 0) {
					// Runs the back handler again. Because backPending is true, it skips the
					// request, sees a zero count and finishes.
					iv_back.performClick();
				}
			}
			
			@Override
			public void onPointsUpdateSuccess(final int totalPoints) {
				Log.d(TAG, "onPointsUpdate:" + totalPoints); // 自己试试放在Log，可以单独查看这个回调的执行
				
				
				MoneyMissionBaiduActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						String pointsText = getResources().getString(R.string.baidu_wall)+" :    "+totalPoints+OffersManager.getCurrencyName(MoneyMissionBaiduActivity.this);
						// Stored before onPointsAnswered, so the back click it may trigger sends
						// this total.
						MoneyMissionBaiduActivity.this.points = totalPoints;
						onPointsAnswered();
					}
				});
			}

			@Override
			public void onPointsUpdateFailed(final String error) {

				Log.d("", "onPointsUpdateFailed:" + error);
				MoneyMissionBaiduActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Counted as answered so a pending back still completes.
						Log.d(TAG, "onPointsUpdateFailed error ="+ error);
						onPointsAnswered();
					}
				});
			}
		});
	}
}
