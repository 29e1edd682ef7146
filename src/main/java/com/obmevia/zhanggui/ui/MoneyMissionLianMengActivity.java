/*
 * Lists four offer walls, shows each one's point balance and opens the matching wall on tap.
 * onCreate reads the account id and passes it to the Youmi OffersManager, registers this activity
 * with PointsManager and initialises DOW. onResume asks AppConnect for points, redraws the Baidu
 * line from point and currencyName, and queries DOW. The Baidu values come from
 * CommonPreferenceDAO in initView, or from the MoneyMissionBaiduActivity result in
 * onActivityResult. The other totals arrive through the implemented notifier callbacks and the DOW
 * listener, each setting its own TextView.
 */
package com.obmevia.zhanggui.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dow.android.DOW;
import cn.dow.android.listener.DLoadListener;
import cn.dow.android.listener.DataListener;
import cn.waps.AppConnect;
import cn.waps.UpdatePointsNotifier;

import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.application.CommonPreferenceDAO;
import com.obmevia.zhanggui.ui.base.ActivityBase;

import net.youmi.android.AdManager;
import net.youmi.android.listener.Interface_ActivityListener;
import net.youmi.android.offers.EarnPointsOrderInfo;
import net.youmi.android.offers.EarnPointsOrderList;
import net.youmi.android.offers.OffersManager;
import net.youmi.android.offers.PointsChangeNotify;
import net.youmi.android.offers.PointsEarnNotify;
import net.youmi.android.offers.PointsManager;

public class MoneyMissionLianMengActivity extends ActivityBase implements UpdatePointsNotifier, PointsChangeNotify, PointsEarnNotify {
	
	private RelativeLayout wanpuRelativeLayout;
	private RelativeLayout baiduRelativeLayout;
	private RelativeLayout youmiRelativeLayout;
	private RelativeLayout duomengRelativeLayout;
	/**
	 * Baidu wall total shown by onResume. It is 0 until initView reads the stored value.
	 */
	private int point = 0;
	private String currencyName = "";
	private String userId = "";
	
	private ImageView iv_back;
	private TextView tv_baidu;
	private TextView tv_wanpu;
	private TextView tv_youmi;
	private TextView tv_duomeng;
	
	private CommonPreferenceDAO commonPreferenceDAO;
	private String TAG = "MoneyMissionLianMengActivity";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_missions_lianmeng_view);
		
		commonPreferenceDAO = new CommonPreferenceDAO(getApplicationContext());
		wanpuRelativeLayout = (RelativeLayout)findViewById(R.id.wanpuRelativeLayout);
		youmiRelativeLayout = (RelativeLayout)findViewById(R.id.youmiRelativeLayout);
		duomengRelativeLayout = (RelativeLayout)findViewById(R.id.duomengRelativeLayout);
		baiduRelativeLayout = (RelativeLayout)findViewById(R.id.baiduRelativeLayout);
		// initView must run after commonPreferenceDAO is built, because it reads the stored Baidu
		// values. It must also run before initClick, because it looks up iv_back.
		initView();
		initClick();
		
		AccountPreferences preferences = AccountPreferences.getInstance();
		if (preferences == null) {
			preferences = new AccountPreferences(MoneyMissionLianMengActivity.this);
		}
		// This id is the custom user id for the Youmi wall and is also passed to DOW.init and to
		// AppConnect's showOffers.
		this.userId = preferences.getAid();
		
		//有米的设置
		OffersManager.getInstance(this).setCustomUserId(userId);
		OffersManager.setUsingServerCallBack(true);
		AdManager.getInstance(this).init("YOUR_YOUMI_APP_ID", "YOUR_YOUMI_APP_SECRET", false);
		// 初始化。
		OffersManager.getInstance(this).onAppLaunch();
		//有米积分增加结果的通知
		PointsManager.getInstance(this).registerNotify(this);
		// Sends balance changes to onPointBalanceChange and earned orders to onPointEarn.
		// onDestroy unregisters both.
		PointsManager.getInstance(this).registerPointsEarnNotify(this);
		
				
		
		//多盟
		DOW.getInstance(this)
				.init(userId,
						new DLoadListener() {

							@Override
							public void onSuccess() {
								Log.v(TAG,"积分墙初始化完成");
							}

							@Override
							public void onStart() {
								Log.v(TAG,"积分墙初始化开始");
							}

							@Override
							public void onLoading() {
								Log.v(TAG,"积分墙初始化中...");
							}

							@Override
							public void onFail() {
								Log.v(TAG,"积分墙初始化失败");
							}
						});
	
	}
	
	@Override
	public void onResume() {
		// The answer comes back in getUpdatePoints or getUpdatePointsFailed.
		AppConnect.getInstance(this).getPoints(this);
		
		super.onResume();
		// The Baidu points kept from initView or the Baidu screen's result.
		tv_baidu.setText(getResources().getString(R.string.baidu_wall)+" :    "+point+currencyName);
		
		//多盟的积分查询
		checkPoints();

	}
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		iv_back = (ImageView)findViewById(R.id.iv_back);
		tv_baidu = (TextView)findViewById(R.id.tv_baidu);
		tv_wanpu =(TextView)findViewById(R.id.tv_wanpu);
		tv_youmi = (TextView)findViewById(R.id.tv_youmi);
		tv_duomeng = (TextView)findViewById(R.id.tv_duomeng);
		point = commonPreferenceDAO.getPointsBaidu();
		currencyName = commonPreferenceDAO.getCurrencyNameBaidu();
		
		//有米积分查询
		// 查询积分。通过调用该方法，最终将会回调用户实现的
				// PointsChangeNotify接口并执行其中的函数onPointBalanceChange()
				PointsManager.getInstance(this).queryPoints();
		
		
	}
	
	private void initClick(){
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//销毁此页面
				finish();
			}
		});
		
		/**
		 * 点击百度
		 */
		baiduRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MoneyMissionLianMengActivity.this, MoneyMissionBaiduActivity.class);
				// Request code 0. The result is read in onActivityResult, which Android calls
				// before onResume, so the returned total shows as soon as this screen reappears.
				startActivityForResult(intent, 0);
			}
		});
		
		/**
		 * 湾谱
		 */
		wanpuRelativeLayout.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				
				AppConnect.getInstance(MoneyMissionLianMengActivity.this).showOffers(MoneyMissionLianMengActivity.this, userId);
			}
		});
		
		/**
		 * 有米
		 */
		youmiRelativeLayout.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				
				boolean isSuccess = OffersManager.getInstance(MoneyMissionLianMengActivity.this).checkOffersAdConfig();
				boolean isSuccess1 = OffersManager.getInstance(MoneyMissionLianMengActivity.this).checkOffersAdConfig(true);
				Log.v(TAG, "isSuccess 。。。 ="+isSuccess);
				Log.v(TAG, "isSuccess1 。。。 ="+isSuccess1);
				Log.v(TAG, "积分墙初始化失败");
				
				// 弹出推荐墙Dialog
						OffersManager.getInstance(MoneyMissionLianMengActivity.this).showOffersWall(new Interface_ActivityListener() {

							/**
							 * 当推荐墙Dialog消失时，该函数被调用
							 */
							@Override
							public void onActivityDestroy(Context context) {

							}
						});
			}
		});
		
		/**
		 * 多盟
		 */
		duomengRelativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DOW.getInstance(MoneyMissionLianMengActivity.this).show(
						MoneyMissionLianMengActivity.this);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Keeps the earlier values when no intent carrying points came back.
		if (data!=null&&data.hasExtra("points")) {
			point = data.getIntExtra("points", 0);
			currencyName = data.getStringExtra("currencyName");
		}
	}
	
	@Override
	public void getUpdatePoints(String pointsName, final int pointTotal) {
		// Posted to the UI thread because the TextView may only be changed there. A total of 120
		// is shown as 120 followed by pointsName.
		MoneyMissionLianMengActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "pointTotal .... ="+pointTotal);
				tv_wanpu.setText(pointTotal+pointsName);
			}
		});
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		
	}

	@Override
	public void onPointEarn(Context content, EarnPointsOrderList list) {
		// Shows one long toast per earned order, each with that order's message.
		for (int i = 0; i < list.size(); i++) {
			EarnPointsOrderInfo info = list.get(i);
			Toast.makeText(MoneyMissionLianMengActivity.this, info.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//注销有米的
		PointsManager.getInstance(MoneyMissionLianMengActivity.this).unRegisterNotify(this);
		PointsManager.getInstance(MoneyMissionLianMengActivity.this).unRegisterPointsEarnNotify(this);
		// Pairs with onAppLaunch in onCreate, after both notifiers are removed.
		OffersManager.getInstance(MoneyMissionLianMengActivity.this).onAppExit();
	}

	//有米积分查询结果的回调
	// 需要在类定义处实现PointsChangeNotify接口
		@Override
		public void onPointBalanceChange(float pointBalance) {
			// A float balance prints with a decimal, so 35 appears as 35.0 followed by 积分.
			String text = getResources().getString(R.string.youmi_wall)+" :    "+pointBalance+"积分";
			tv_youmi.setText(text);
		}
		
	//多盟的积分查询
	private void checkPoints() {

		DOW.getInstance(this).checkPoints(
				new DataListener() {

					@Override
					public void onResponse(Object... point) { // 查询成功

						try {
							// Index 1 holds the total that is shown. A missing index or a
							// non-numeric value is caught and only logged, leaving the old text in
							// place.
							final float totalPoint = Float.parseFloat(point[1]
									.toString()); // 总积分

							Float.parseFloat(point[0].toString()); // 当前剩余积分
							
							Log.v(TAG, "totalPoint.. ="+totalPoint);
							// DataListener answers may come off the UI thread, so the TextView
							// update is posted.
							MoneyMissionLianMengActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									tv_duomeng.setText(totalPoint+"积分");
								}
							});
						} catch (Exception e) {
							Log.v(TAG, "e.. ="+e);
						}
					}

					@Override
					public void onError(String errorInfo) { // 查询失败
						Log.v(TAG, "errorInfo ... ="+errorInfo);
					}
				});
	}
}
