/*
 * Builds the marketing screen. It inflates the layout, links each tile to its activity, and
 * fetches the SMS channel balance to show in smsDesTextView. onCreateView reads the user level
 * from AccountPreferences once. The coupon, SMS, push, contact, WiFi and coupon-management tiles
 * each check that level; when it equals "3" they show a no-level toast instead of opening their
 * screen. Scrolling actionScrollView slides the host activity's header up through getScrollY,
 * within a limit set by a dimension resource. lazyLoad loads the balance, and it loads again when
 * the pay screen returns.
 */
package com.obmevia.zhanggui.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.net.LoadCacheResponsehandler;
import com.obmevia.zhanggui.net.LoadDatahandler;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.view.ObservableScrollView;
import com.obmevia.zhanggui.util.ColorUtils;

import org.json.JSONObject;

public class ActionNewFragment extends BaseFragment {
	private TextView smsDesTextView;

	private LinearLayout headerLinearLayout;

	private ObservableScrollView actionScrollView;
	/**
	 * Last values parsed from the balance response; setBalance paints the text red when alert is
	 * 1.
	 */
	private int balance = 0;
	private int alert = 0;
	
	/**
	 * Read only in onCreateView, so a changed level is seen by the click handlers only after the
	 * view is created again.
	 */
	private String level;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.action_new, container, false);

		// This header is looked up in the activity's layout, not the fragment's, so it must
		// already be inflated by the host before this runs.
		headerLinearLayout = (LinearLayout) getActivity().findViewById(R.id.headerLinearLayout);

		actionScrollView = (ObservableScrollView) view.findViewById(R.id.actionScrollView);

		smsDesTextView = (TextView) view.findViewById(R.id.smsDesTextView);

		RelativeLayout smsRelativeLayout = (RelativeLayout) view.findViewById(R.id.smsRelativeLayout);
		smsRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ActionPayActivity.class);
				// Request code ACTION_PAY is matched in onActivityResult to reload the SMS balance
				// once the pay screen closes.
				startActivityForResult(intent, AppConstant.ACTION_PAY);
			}
		});

		RelativeLayout codeRelativeLayout = (RelativeLayout) view.findViewById(R.id.codeRelativeLayout);
		codeRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(getActivity(), CaptureActivity.class);
				startActivity(it);
			}
		});

		
		// The analytics event is sent each time the view is created, not each time it becomes
		// visible.
		MobclickAgent.onEvent(getActivity(), "view_marketing_page");
		
		// Falls back to a new AccountPreferences bound to the activity when no shared instance
		// exists; getDataAndRefreshList repeats the same fallback.
		AccountPreferences accountPreferences = AccountPreferences.getInstance();
		if (accountPreferences == null) {
			accountPreferences = new AccountPreferences(getActivity());
		}
		level = accountPreferences.getLevel();

		initView(view);

		// A view that still has a parent cannot be added to another one, so any parent is detached
		// before the view is handed back.
		ViewGroup viewGroup = (ViewGroup) view.getParent();
		if (viewGroup != null) {
			viewGroup.removeView(view);
		}

		return view;
	}

	@Override
	protected void lazyLoad() {
		getDataAndRefreshList();

	}

	private void initView(View view) {

		// The header may move up by at most this many pixels; mMinHeaderTranslation is the lowest
		// translationY the listener will set.
		int headerTranslation = getResources().getDimensionPixelSize(R.dimen.header_action_height1);
		final int mMinHeaderTranslation = -headerTranslation;

		actionScrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
				int scrollValue = getScrollY(y, oldy);

				// getScrollY never returns a negative value, so -scrollValue is at most 0, and
				// max() keeps the header between mMinHeaderTranslation and 0.
				headerLinearLayout.setTranslationY(Math.max(-scrollValue, mMinHeaderTranslation));

			}
		});

		RelativeLayout sendcouponRelativeLayout = (RelativeLayout) view.findViewById(R.id.sendcouponRelativeLayout);
		sendcouponRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The same level check is repeated in each gated tile, so changing the rule means
				// changing all six handlers.
				if (level.equals("3")) {
					showToast(getString(R.string.common_nolevel));
				} else {
					Intent it = new Intent(getActivity(), CouponActivity.class);
					it.putExtra("style", "action");
					startActivity(it);
				}
			}
		});

		RelativeLayout sendsmsRelativeLayout = (RelativeLayout) view.findViewById(R.id.sendsmsRelativeLayout);
		sendsmsRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (level.equals("3")) {
					showToast(getString(R.string.common_nolevel));
				} else {
					Intent it = new Intent(getActivity(), SMSActivity.class);
					it.putExtra("style", "action");

					startActivity(it);
				}
			}
		});

		RelativeLayout pushRelativeLayout = (RelativeLayout) view.findViewById(R.id.pushRelativeLayout);
		pushRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (level.equals("3")) {
					showToast(getString(R.string.common_nolevel));
				} else {
					Intent it = new Intent(getActivity(), SetCallSMSActivity.class);
					startActivity(it);
				}
			}
		});

		RelativeLayout contactRelativeLayout = (RelativeLayout) view.findViewById(R.id.contactRelativeLayout);
		contactRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (level.equals("3")) {
					showToast(getString(R.string.common_nolevel));
				} else {
					Intent it = new Intent(getActivity(), ActionInfoNewActivity.class);
					startActivity(it);
				}
			}
		});

		RelativeLayout wifiRelativeLayout = (RelativeLayout) view.findViewById(R.id.wifiRelativeLayout);
		wifiRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (level.equals("3")) {
					showToast(getString(R.string.common_nolevel));
				} else {
					Intent intent = new Intent();
					intent.setClass(getActivity(), WiFiCouponActivity.class);
					startActivity(intent);
				}
			}
		});

		RelativeLayout manageCouponRelativeLayout = (RelativeLayout) view.findViewById(R.id.manageCouponRelativeLayout);
		manageCouponRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (level.equals("3")) {
					showToast(getString(R.string.common_nolevel));
				} else {
					Intent intent = new Intent();
					intent.setClass(getActivity(), ManageCouponActivity.class);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Adds this scroll step to how far the header is already hidden and clamps only at 0; the
	 * caller applies the lower limit. With translation -40 and a scroll from 130 to 150, move is
	 * 20 and the result 60. A scroll from 130 back to 100 gives 40 - 30 = 10, and anything below 0
	 * becomes 0.
	 */
	public int getScrollY(int y, int oldy) {
		int move = y - oldy;
		int transLast = (int) headerLinearLayout.getTranslationY();
		int transY = -transLast + move;
		if (transY <= 0) {
			transY = 0;
		}
		return transY;
	}

	protected void getDataAndRefreshList() {
		RequstClient requestClient = new RequstClient();
		
		AccountPreferences accountPreferences = AccountPreferences.getInstance();
		if (accountPreferences == null) {
			accountPreferences = new AccountPreferences(getActivity());
		}
		// The endpoint is a stored preference, not a constant, so an empty preference value yields
		// whatever the client does with that URI.
		final String uri = accountPreferences.getSms_channel_balance();
		requestClient.setNormalAuth(getActivity());
		LoadDatahandler handler = new LoadDatahandler() {

			@Override
			public void onSuccess(int statusCode, String content, String origin) {
				try {
					JSONObject jsonData = new JSONObject(content);

					// Expects data.sms_channel_balance with integer balance and alert. A missing
					// key or wrong type throws, and the catch shows a parser-error toast with the
					// message, leaving the text on screen unchanged.
					JSONObject jsonMain = (JSONObject) (jsonData.get("data"));

					JSONObject jsonSMS = (JSONObject) (jsonMain.get("sms_channel_balance"));
					balance = jsonSMS.getInt("balance");
					alert = jsonSMS.getInt("alert");

					setBalance();
				} catch (Exception e) {
					showToast(getString(R.string.common_parser_error, e.getMessage()));
				}
			}

			@Override
			public void onFailure(String errorContent, String DESContent) {
				super.onFailure(errorContent, DESContent);
			}
		};

		// The data handler is wrapped in LoadCacheResponsehandler; its onSuccess and onFailure
		// above receive the outcome.
		requestClient.get(uri, new LoadCacheResponsehandler(handler));

	}

	private void setBalance() {
		// Colour and text are both set on each call, so a later response whose alert is not 1
		// turns the text back to gray.
		if (alert == 1) {
			smsDesTextView.setTextColor(Color.RED);

		} else {
			smsDesTextView.setTextColor(ColorUtils.getCommonGray());
		}
		// balance is turned into a string to serve as the format argument of action_sms_des.
		smsDesTextView.setText(getString(R.string.action_sms_des, balance + ""));

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no data Intent is only handled for request ACTION_PAY.
		if (data != null || requestCode == AppConstant.ACTION_PAY) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				switch (requestCode) {
				case AppConstant.ACTION_PAY:

					// Request ACTION_PAY reloads on both OK and CANCELED, so the balance is
					// refreshed however the pay screen was left.
					getDataAndRefreshList();
					break;

				default:

					break;
				}

				break;
			case Activity.RESULT_CANCELED:
				switch (requestCode) {
				case AppConstant.ACTION_PAY:

					getDataAndRefreshList();
					break;

				default:

					break;
				}
				break;
			// Other result codes are ignored, even for ACTION_PAY.
			default:
				break;
			}
		}

	}

}
