/*
 * Shows a web statistics page in a WebView. The URL and title come from the intent; a
 * "{timestamp}" token in the URL is replaced by the current time in seconds, and a loading dialog
 * stays up until page progress reaches 100. The title is matched by substring to send analytics
 * events. The header bt_back always steps the WebView back, while iv_back and the hardware back
 * key call goBack, which steps back only when isGoBack is set and otherwise closes the activity.
 * isGoBack is recomputed at every page start and is true only when isYouhui is set and the page is
 * not the starting URL.
 */
package com.obmevia.zhanggui.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.ui.base.ActivityBase;
import com.obmevia.zhanggui.ui.view.LProgrssDialog;

/**
 * 客流统计详情界面（wap 统计信息界面）
 * 
 */
public class StatisticsDetailActivity extends ActivityBase {
	/**
	 * The starting URL after timestamp substitution; onPageStarted compares each loaded URL
	 * against this value.
	 */
	private String mUri;
	private WebView wv_statistic;// 展示统计结果的WebView
	private Button bt_back;// 返回按钮
	private ImageView iv_back;
	private LProgrssDialog m_customProgrssDialog;// 加载动画
	private boolean isYouhui = false;
	private boolean isGoBack = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistic_detail);

		Intent intent = getIntent();
		mUri = intent.getStringExtra("uri");
		isYouhui = intent.getBooleanExtra("isYouhui", false);
		String title = intent.getStringExtra("title");
		// The three checks are separate ifs, not else-if, so a title containing more than one
		// phrase sends more than one event.
		if (title.indexOf("会员统计") > -1) {
			MobclickAgent.onEvent(this, "view_member_statistic_page");
		}
		if (title.indexOf("客流统计") > -1) {
			MobclickAgent.onEvent(this, "view_pfa_statistic_page");
		}
		if (title.indexOf("客流粉丝统计") > -1) {
			MobclickAgent.onEvent(this, "web_custom_flow");
		}
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);
		// 用当前时间戳替换URL中的{timestamp}占位符
		if (mUri.indexOf("{timestamp}") > 0) {
			// Seconds since the epoch.
			Long tsLong = System.currentTimeMillis() / 1000;
			String ts = tsLong.toString();
			// 11 is the length of "{timestamp}", so the text after the token is kept; only the
			// first occurrence is replaced. Example: "s?t={timestamp}&a=1" becomes "s?t=" + ts +
			// "&a=1".
			mUri = mUri.substring(0, mUri.indexOf("{timestamp}")) + ts
					+ mUri.substring(mUri.indexOf("{timestamp}") + 11, mUri.length());
		}
		Log.d("StringUtils", "mUri .... =" + mUri);
		/** 初始化控件，并设置监听事件 */
		bt_back = (Button) findViewById(R.id.bt_back);// 初始化返回按钮
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wv_statistic.goBack();
			}
		});
		/** 初始化WebView，并设置监听器，对WebView进行设置 */
		wv_statistic = (WebView) findViewById(R.id.wv_statistic);
		// No cache, so every visit fetches the page from the server.
		wv_statistic.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv_statistic.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 使用webView加载url，不跳到浏览器
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// 访问优惠券页面时，如果想返回必须按返回键，按跳转前的返回键是无效的
				if (isYouhui && !url.equals(mUri)) {
					isGoBack = true;
				} else {
					isGoBack = false;
				}
				super.onPageStarted(view, url, favicon);
			}

		});
		wv_statistic.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// hideCustomProgressDialog checks for null, so later pages that also reach 100 do
				// nothing.
				if (newProgress == 100) {
					// 网页加载完成

					hideCustomProgressDialog();
				}

			}
		});

		/** 给webView设置属性 */
		wv_statistic.getSettings().setJavaScriptEnabled(true);
		wv_statistic.getSettings().setLoadWithOverviewMode(true);
		/** 使WebView显示加载界面 */
		showCustomProgrssDialog();
		/** 使WebView加载URL页面 */
		wv_statistic.loadUrl(mUri);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through goBack, the same path as iv_back, instead of the default
		// close.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			goBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void goBack() {
		if (isGoBack) {
			wv_statistic.goBack();
		} else {
			finish();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/** 设置显示自定义加载框 */
	final void showCustomProgrssDialog() {

		// Created on demand; hideCustomProgressDialog sets the field back to null, so the next
		// show builds a new dialog.
		if (null == m_customProgrssDialog) {
			m_customProgrssDialog = LProgrssDialog.createProgrssDialog(this);
		}

		if (null != m_customProgrssDialog) {
			m_customProgrssDialog.show();
			// Cancelable, so the user can dismiss the loading dialog without waiting for the page.
			m_customProgrssDialog.setCancelable(true);
		}

	}

	/** 设置显得自定加载框不显示 */
	final void hideCustomProgressDialog() {
		if (null != m_customProgrssDialog) {
			m_customProgrssDialog.dismiss();
			m_customProgrssDialog = null;
		}
	}
}
