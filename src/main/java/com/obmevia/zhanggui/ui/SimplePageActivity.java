/*
 * Base for pages made of a title bar with a back button above a vertical column, which subclasses
 * fill after calling super.onCreate.
 */
package com.obmevia.zhanggui.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmevia.zhanggui.ui.base.ActivityBase;

/**
 * 标题栏加一列内容的简单页面
 */
public abstract class SimplePageActivity extends ActivityBase {
	/**
	 * Set only in onCreate, so it is null until super.onCreate has run.
	 */
	protected LinearLayout contentLinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_page);
		contentLinearLayout = (LinearLayout) findViewById(R.id.contentLinearLayout);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void setPageTitle(String title) {
		((TextView) findViewById(R.id.tv_title)).setText(title);
	}

	/**
	 * Appends a 16 sp dark text row with 8 pixels above and below, and returns it so callers can
	 * restyle it.
	 */
	protected TextView addText(String text) {
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setTextSize(16);
		tv.setTextColor(0xFF333333);
		tv.setPadding(0, 8, 0, 8);
		contentLinearLayout.addView(tv);
		return tv;
	}
}
