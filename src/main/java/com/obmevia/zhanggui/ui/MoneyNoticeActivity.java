/*
 * Shows the money plan notice as one text row under its title, with both taken from string
 * resources.
 */
package com.obmevia.zhanggui.ui;

import android.os.Bundle;

/**
 * 赚钱计划的须知
 */
public class MoneyNoticeActivity extends SimplePageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageTitle(getString(R.string.money_notice));
		addText(getString(R.string.money_notice_text));
	}
}
