/*
 * Shows a fixed privacy page in a WebView fitted to the screen width, with a text control that
 * closes the screen. An analytics event is logged on creation, and resume and pause are reported
 * to the analytics agent.
 */
package com.obmevia.zhanggui.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obmevia.zhanggui.R;
import com.obmevia.zhanggui.ui.base.ActivityBase;

public class LoginNoticeActivity extends ActivityBase {

	private TextView mExitTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_notice);
		initView();

		MobclickAgent.onEvent(this, "view_privacy_page");

	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {

		mExitTv = (TextView) findViewById(R.id.tv_user_notice_exit);
		mExitTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginNoticeActivity.this.finish();
			}
		});
		
		WebView webView = (WebView)this.findViewById(R.id.webView1);
		WebSettings ws = webView.getSettings();
		// A wide viewport with overview mode lets the page use its own viewport width and open
		// zoomed out to fit the screen.
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		webView.loadUrl("http://m.shop.example/privacy.html");
	}

}
