/*
 * Base activity for screens, tied into the lifecycle. onCreate colours the status bar, registers
 * the activity with the application and starts the push agent. onResume and onPause report to the
 * analytics agent. onPause cancels the shared toast, onResume recreates it, and onDestroy also
 * dismisses any progress dialog and unregisters the activity. Subclasses get helpers for a single
 * reused toast, a single progress dialog, alert dialogs and merchant account URLs. They also get a
 * coupon popup whose two choices call the overridable hooks gotoCouponActivity and
 * gotoGroupCouponActivity.
 */
package com.obmevia.zhanggui.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.obmevia.zhanggui.application.AccountPreferences;
import com.obmevia.zhanggui.application.ZGApplication;
import com.obmevia.zhanggui.net.RequstClient;
import com.obmevia.zhanggui.ui.R;
import com.obmevia.zhanggui.ui.dialog.MyProgressDialog;
import com.obmevia.zhanggui.util.ColorUtils;
import com.obmevia.zhanggui.util.StringUtils;

public class ActivityBase extends Activity {

	public static final String TAG = "ActivityBase";
	protected static final int SUCCESS = 0x0;
	protected static final int FAIL = 0x1;
	/**
	 * One Toast is reused, so rapid calls replace the shown text instead of queueing separate
	 * toasts.
	 */
	private Toast mToast = null;
	/**
	 * At most one progress dialog is held; showing a new one dismisses the previous one first.
	 */
	private MyProgressDialog mProgressDlg = null;
	private ZGApplication application;
	/**
	 * Created with the no-argument constructor when the activity object is built, so it posts to
	 * the looper of the constructing thread.
	 */
	public Handler mHandler = new Handler();
	protected PopupWindow couponPopup;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initStatusBarColor(ColorUtils.getCommonBlue());
		application = (ZGApplication) getApplication();
		application.addActivity(this);
//		Umeng消息推送
		PushAgent.getInstance(this).onAppStart();
	}
	
	protected void initStatusBarColor(int color){
		//在SDK 21以上，通过设置window的statusBarColor进行设置，不再需要自己填充视图。
		try {
			// Status bar colouring exists only from API 21; on older devices this does nothing.
			// The FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag is required for setStatusBarColor to take
			// effect.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = this.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(color);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void initStatusBar() {
		//在SDK 21以上，通过设置window的statusBarColor进行设置，不再需要自己填充视图。
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Content is laid out behind a transparent status bar, so the layout must leave
				// room for it itself.
				Window window = this.getWindow();
				// 取消TRANSLUCENT_STATUS
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				// 设置状态栏背景色为透明
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Color.TRANSPARENT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The toast and dialog are released before unregistering, so neither outlives this
		// activity's window.
		cancelToast();
		dismissProgressDlg();
		application.removeActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The toast is recreated here because onPause cancels it and sets it to null.
		initToast();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Cancelling on pause stops a pending toast from showing over another screen.
		cancelToast();
	}

	protected void initToast() {
		if (mToast == null) {
			mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
	}

	protected void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}

	protected void showToast(String szMsg) {
		showToast(szMsg, Toast.LENGTH_SHORT);
	}

	protected void showToastLong(String szMsg) {
		showToast(szMsg, Toast.LENGTH_LONG);
	}
	
	protected void showToast(String szMsg, int length) {
		// initToast guarantees mToast is non-null even if this runs after onPause.
		initToast();
		mToast.setText(szMsg);
		mToast.setDuration(length);
		mToast.show();
	}

	protected void showProgressDlg() {
		showProgressDlg("", "", false, null);
	}

	protected void showProgressDlg(String szTitle) {

		showProgressDlg(szTitle, "", false, null);
	}

	protected void showProgressDlg(String szTitle, String szMsg) {
		showProgressDlg(szTitle, szMsg, false, null);
	}

	protected void showProgressDlg(String szTitle, String szMsg,
			boolean bCancelable) {
		showProgressDlg(szTitle, szMsg, bCancelable, null);
	}

	protected void showProgressDlg(String szTitle, String szMsg,
			boolean bCancelable,
			MyProgressDialog.OnCancelableListener listener) {
		dismissProgressDlg();

		mProgressDlg = MyProgressDialog.newInstance(this);

		// Blank title or message strings are skipped, leaving the dialog's defaults in place.
		if (!StringUtils.isBlank(szTitle))
			mProgressDlg.setTitle(szTitle);
		if (!StringUtils.isBlank(szMsg))
			mProgressDlg.setMessage(szMsg);
		// The cancel listener is only set when bCancelable is true; otherwise the dialog keeps its
		// default cancel behaviour.
		if (bCancelable) {
			mProgressDlg.setCancelable(bCancelable, listener);
		}
		mProgressDlg.show();
		// The window is read after show(), and the dialog is then centred.
		mProgressDlg.getWindow().setGravity(Gravity.CENTER);
	}

	protected void dismissProgressDlg() {
		if (mProgressDlg != null) {
			mProgressDlg.dismiss();
			mProgressDlg = null;
		}
	}

	protected void show_dialog(int msg) {
		this.show_dialog(msg, 0);
	}

	protected void show_dialog(int msg, int title) {
		this.show_dialog(msg, title, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
	}

	protected void show_dialog(int msg, int title,
			DialogInterface.OnClickListener onClick) {
		String smsg = "";
		// A resource id of 0 means no text, so the message or title becomes an empty string
		// instead of calling getString(0).
		if (msg != 0) {
			smsg = getString(msg);
		}
		String stitle = "";
		if (title != 0) {
			stitle = getString(title);
		}
		show_dialog(smsg, stitle, onClick);
	}

	protected void show_dialog(String msg) {
		show_dialog(msg, "");
	}

	protected void show_dialog(String msg, String title) {
		show_dialog(msg, title, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	protected void show_dialog(String msg, String title,
			DialogInterface.OnClickListener onClick) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityBase.this);
		// Single-button dialog; the positive button runs onClick, which in the shorter overloads
		// just dismisses.
		builder.setMessage(msg).setTitle(title).setPositiveButton("确定", onClick)
				.show();
	}
	
	protected void show_dialog2(String title, String message,
			DialogInterface.OnClickListener onPositive,
			DialogInterface.OnClickListener onNegative) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityBase.this);
		builder.setMessage(message).setTitle(title)
				.setPositiveButton("确定", onPositive)
				.setNegativeButton("取消", onNegative).show();
	}

	protected String getResStringOne(int src_str, String item1) {
		// Formats a string resource with one argument, e.g. a resource "No. %1$s" with "5" gives
		// "No. 5".
		return getResources().getString(src_str, item1);
	}

	public void onDestory() {

	};

	/**
	 * 商户账户的基础地址，以"/"结尾
	 */
	protected String getBaseUrl(RequstClient requstClient) {
		// If the singleton is not set yet, a new AccountPreferences is built from this activity.
		// Example: with sid 7 and aid 3 the result is getUrlNew(0) +
		// "/sbe4m/merchant/7/account/3/".
		AccountPreferences account = AccountPreferences.getInstance();
		if (account == null) {
			account = new AccountPreferences(this);
		}
		String baseurl = requstClient.getUrlNew(0) + "/sbe4m/merchant/" + account.getSid() + "/account/" + account.getAid() + "/";
		return baseurl;
	}

	/**
	 * 商户账户的基础地址，不以"/"结尾
	 */
	protected String getBaseUrlNon(RequstClient requstClient) {
		AccountPreferences account = AccountPreferences.getInstance();
		if (account == null) {
			account = new AccountPreferences(this);
		}
		// Same as getBaseUrl without the trailing slash, for callers that append their own path
		// segment.
		String baseurl = requstClient.getUrlNew(0) + "/sbe4m/merchant/" + account.getSid() + "/account/" + account.getAid();
		return baseurl;
	}

	
	/**
	 * A transparent background is set along with outside-touch and focus, so the popup's own
	 * layout shows through.
	 */
	protected void initPopWindow(PopupWindow mPopupWindow){
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		mPopupWindow.setBackgroundDrawable(dw);
	}
	
	protected void showCouponPop() {
		LayoutInflater inflaterPop = LayoutInflater.from(ActivityBase.this);
		View viewPop = inflaterPop.inflate(R.layout.coupon_pop_view, null);

		// The popup covers the whole screen, and the final true makes it focusable.
		couponPopup = new PopupWindow(viewPop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		initPopWindow(couponPopup);
		
		// A tap on the root layout outside the radio buttons closes the popup.
		viewPop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (couponPopup != null && couponPopup.isShowing()) {
					couponPopup.dismiss();
				}
				
			}
		});

		RadioGroup radioGroup = (RadioGroup) viewPop.findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// rb_coupon_one opens the single coupon flow, and any other checked id opens the
				// group coupon flow. The hook runs before the popup is dismissed.
				switch (checkedId) {
				case R.id.rb_coupon_one: // 显示页面1
					gotoCouponActivity();
					couponPopup.dismiss();
					break;
				default:

					gotoGroupCouponActivity();
					couponPopup.dismiss();
					break;
				}

			}
		});
	}
	
	
	/**
	 * Empty hook; subclasses override it to react to the first coupon choice.
	 */
	protected void gotoCouponActivity(){
		
	}
	
	/**
	 * Empty hook for the group coupon choice, overridden by subclasses.
	 */
	protected void gotoGroupCouponActivity(){
		
	}

}
