/*
 * Builds one "label：value" row for each entry in the label array.
 */
package com.obmevia.zhanggui.ui;

import android.os.Bundle;

/**
 * 一条积分提现记录的详情：arg1..arg6 依次为积分、金额、支付宝账号、状态、申请时间、处理时间
 */
public class MoneyPointsDetailActivity extends SimplePageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageTitle(getString(R.string.money_points_detail));
		String[] labels = getResources().getStringArray(R.array.money_points_detail_labels);
		for (int i = 0; i < labels.length; i++) {
			// Label i pairs with the extra named "arg" plus i + 1; a missing extra leaves the
			// value empty.
			String value = getIntent().getStringExtra("arg" + (i + 1));
			addText(labels[i] + "：" + (value == null ? "" : value));
		}
	}
}
