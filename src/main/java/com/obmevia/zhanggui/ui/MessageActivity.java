/*
 * Message menu screen built on StatisticsBaseActivity's shared layout and view fields, showing
 * only the payment entry and hiding rows 2 to 4 with their dividers. Tapping the first item opens
 * MessagePayActivity.
 */
package com.obmevia.zhanggui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 消息Activity
 *
 */
public class MessageActivity extends StatisticsBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.statistics_base_view);
		super.onCreate(savedInstanceState);
		initViews();
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		titleTextView.setText(getResources().getString(R.string.statistics_msg));
		iv_1.setImageResource(R.drawable.message_1);
		tv_1.setText(getResources().getString(R.string.statistics_msg_pay));
		relative_2.setVisibility(View.GONE);
		divider_2.setVisibility(View.GONE);
		relative_3.setVisibility(View.GONE);
		divider_3.setVisibility(View.GONE);
		relative_4.setVisibility(View.GONE);
		divider_4.setVisibility(View.GONE);
	}
	
	
	/**
	 * 进入消息内容页
	 */
	@Override
	protected void gotoItem1() {
		// No extras are added, so MessagePayActivity gets null from getStringExtra for
		// orderIdValue.
		Intent it = new Intent();
		it.setClass(MessageActivity.this, MessagePayActivity.class);
		startActivity(it);
	}

}
