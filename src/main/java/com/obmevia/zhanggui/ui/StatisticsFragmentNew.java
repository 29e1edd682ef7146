/*
 * Lays out a menu of statistics and tool entries and routes each tap by view id. A tap goes either
 * to a fixed activity or to StatisticsDetailActivity with a URI read from AccountPreferences. The
 * page also collapses a header that lives in the host activity: a scroll listener passes each
 * scroll step through getScrollY and moves that header up by at most header_action_height1 pixels.
 */
package com.obmevia.zhanggui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.ui.activity.WifiSetActivity;
import com.obmevia.zhanggui.ui.activity.WorkWormActivity;
import com.obmevia.zhanggui.ui.view.ObservableScrollView;

/**
 * 统计推广界面
 */
public class StatisticsFragmentNew extends BaseFragment implements View.OnClickListener{

	/**
	 * Part of the activity's layout, not this fragment's, so it is looked up through getActivity
	 * in onCreateView.
	 */
	private LinearLayout headerLinearLayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.statistics_new, container, false);
		headerLinearLayout = (LinearLayout) getActivity().findViewById(R.id.headerLinearLayout);
		initView(parentView);
		/**
		 * 获取parentView的父容器，若父容器不空，则将parentView从父容器中移除
		 */
		ViewGroup parent = (ViewGroup)parentView.getParent();
		if (parent != null) {
			parent.removeView(parentView);
		}
		return parentView;
	}



	private void initView(View parentView) {
		parentView.findViewById(R.id.customerMsgRel).setOnClickListener(this);
		parentView.findViewById(R.id.msgPayRel).setOnClickListener(this);
		parentView.findViewById(R.id.reportRel).setOnClickListener(this);
		parentView.findViewById(R.id.flowRel).setOnClickListener(this);
		parentView.findViewById(R.id.memberRel).setOnClickListener(this);
		parentView.findViewById(R.id.wifiRel).setOnClickListener(this);
		parentView.findViewById(R.id.marketSmsRel).setOnClickListener(this);
		parentView.findViewById(R.id.couponRel).setOnClickListener(this);
		parentView.findViewById(R.id.informationRel).setOnClickListener(this);
		parentView.findViewById(R.id.rl_work_worm).setOnClickListener(this);
		parentView.findViewById(R.id.rl_wifi_set).setOnClickListener(this);

		int mMaxHeaderElevation = getResources().getDimensionPixelSize(
				R.dimen.header_action_height1);
		// This is the lower bound: the header can move up by at most the header_action_height1
		// dimension.
		final int mMinHeaderTranslation = -mMaxHeaderElevation;

		//设置滚动监听
		ObservableScrollView mineScrollView = (ObservableScrollView) parentView.findViewById(R.id.mineScrollView);
		mineScrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
				int scrollY = getScrollY(y,oldy);
				// Example with a 100 px limit: a scrollY of 130 gives -130, which max clamps to
				// -100, so the header stops fully hidden instead of overshooting.
				headerLinearLayout.setTranslationY(Math.max(-scrollY, mMinHeaderTranslation));
			}
		});

	}


	@Override
	public void onClick(View view) {
		// Dispatches by view id, and unknown ids do nothing. Each web statistics entry repeats the
		// AccountPreferences null fallback before reading its URI, and only the coupon entry
		// passes isYouhui as true.
		switch (view.getId()) {
			case R.id.customerMsgRel:
				//客户信息
				gotoActivity(CustomerMessageActivity.class);
				break;
			case R.id.msgPayRel:
				//消息支付
				gotoActivity(MessagePayActivity.class);
				break;
			case R.id.rl_work_worm:
				gotoActivity(WorkWormActivity.class);
				break;
			case R.id.reportRel:
				//报表统计
				AccountPreferences	accountPreferences = AccountPreferences.getInstance();
				if (accountPreferences == null) {

					accountPreferences = new AccountPreferences(getActivity());
				}
				String reportUri = accountPreferences.getStatistic_report();
				gotowebActivity(reportUri, getString(R.string.statistics_report),false);
				break;
			case R.id.flowRel:
				//流量统计
				AccountPreferences	accountPreferences1 = AccountPreferences.getInstance();
				if (accountPreferences1 == null) {

					accountPreferences1 = new AccountPreferences(getActivity());
				}
				String flowUri = accountPreferences1.getStatistic_flow();
				gotowebActivity(flowUri, getString(R.string.statistics_flow),false);
				break;
			case R.id.memberRel:
				//会员存量
				AccountPreferences	accountPreferences2 = AccountPreferences.getInstance();
				if (accountPreferences2 == null) {

					accountPreferences2 = new AccountPreferences(getActivity());
				}
				String memberUri = accountPreferences2.getStatistic_member();
				gotowebActivity(memberUri, getString(R.string.statistics_member),false);
				break;
			case R.id.wifiRel:
				//WIFI统计
				AccountPreferences	accountPreferences4 = AccountPreferences.getInstance();
				if (accountPreferences4 == null) {

					accountPreferences4 = new AccountPreferences(getActivity());
				}
				String wifiUri = accountPreferences4.getStatistic_wifi();
				gotowebActivity(wifiUri, getString(R.string.statistics_wifi_title),false);
				break;
			case R.id.marketSmsRel:
				//市场短信
				gotoActivity(MarketSMSActivity.class);
				break;
			case R.id.couponRel:
				//优惠券统计
				AccountPreferences	accountPreferences3 = AccountPreferences.getInstance();
				if (accountPreferences3 == null) {

					accountPreferences3 = new AccountPreferences(getActivity());
				}
				String couponUri = accountPreferences3.getStatistic_coupon();
				gotowebActivity(couponUri, getString(R.string.statistics_coupon),true);
				break;
			case R.id.informationRel:
				// This entry has no destination and only shows a toast.
				showToast(getString(R.string.common_online_later));
				break;
			case R.id.rl_wifi_set:
				gotoActivity(WifiSetActivity.class);
				break;
		}
	}

	/**
	 * Sends the same three extras the older StatisticsFragment rows send: uri, title and isYouhui.
	 */
	private void gotowebActivity(String uri,String title,boolean isYouhui){
		Intent it = new Intent(getActivity(),
				StatisticsDetailActivity.class);
		it.putExtra("uri", uri);
		it.putExtra("title", title);
		it.putExtra("isYouhui", isYouhui);
		startActivity(it);
	}

	private void gotoActivity(Class<?> cls){
		Intent intent = new Intent();
		intent.setClass(getActivity(), cls);
		startActivity(intent);
	}
	/**
	 * Turns one scroll step into the header's new upward offset: the current offset, taken as
	 * positive, plus the step, floored at 0. Example: with the header at -20, y moving from 100 to
	 * 115 gives 20 + 15 = 35, so the header goes to -35. Scrolling back by 50 then gives 35 - 50 =
	 * -15, which is floored to 0 and restores the header.
	 */
	public int getScrollY(int y,int oldY) {
		int dy = y -oldY;
		int translationY = (int) headerLinearLayout.getTranslationY();
		dy = -translationY +dy;
		if (dy <= 0) {
			dy = 0;
		}
		return dy;
	}

}
