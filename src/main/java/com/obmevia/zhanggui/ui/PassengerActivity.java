/*
 * Builds the customer statistics screen on StatisticsBaseActivity's shared layout. Items one to
 * three are relabelled as report, flow and member entries, and the fourth row is hidden. Each
 * gotoItem override opens StatisticsDetailActivity with a URI read from AccountPreferences and the
 * row's visible label as its title. The fifth row opens PassengerMarketingActivity.
 */
package com.obmevia.zhanggui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmevia.zhanggui.application.AccountPreferences;

/**
 * 顾客统计：报表、统计、会员
 */
public class PassengerActivity extends StatisticsBaseActivity {

	private ImageView iv_5;
	private RelativeLayout relative_5;
	private TextView tv_5;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The layout is set before super.onCreate. initViews then relies on inherited fields such
		// as titleTextView, iv_1 and tv_1 being non-null after that call.
		setContentView(R.layout.statistics_base_view_new);
		super.onCreate(savedInstanceState);

		// Row five's views are held in this class's own fields, unlike rows one to four, which are
		// inherited.
		iv_5 = (ImageView) findViewById(R.id.iv_5);
		relative_5 = (RelativeLayout) findViewById(R.id.relative_5);
		tv_5 = (TextView) findViewById(R.id.tv_5);
		initViews();
		initClicks();
	}

	private void initViews() {
		titleTextView.setText(getResources().getString(R.string.statistics_title_rel1));
		iv_1.setImageResource(R.drawable.passenger_1);
		iv_2.setImageResource(R.drawable.passenger_2);
		iv_3.setImageResource(R.drawable.passenger_3);

		tv_1.setText(getResources().getString(R.string.statistics_passenger_1));
		tv_2.setText(getResources().getString(R.string.statistics_flow));
		tv_3.setText(getResources().getString(R.string.statistics_member));
		// Hiding divider_3 and relative_4 leaves three statistics rows plus the marketing row.
		divider_3.setVisibility(View.GONE);
		relative_4.setVisibility(View.GONE);

		iv_5.setImageResource(R.drawable.passenger_4);
		tv_5.setText(getResources().getString(R.string.statistics_passenger_4));

	}

	/**
	 * The title extra reuses the row's displayed label, so it always matches whatever initViews
	 * set. The URI is passed as read, even when the preference holds none.
	 */
	@Override
	protected void gotoItem1() {
		Intent it = new Intent(this, StatisticsDetailActivity.class);
		AccountPreferences preferences = AccountPreferences.getInstance();
		if (preferences == null)
			preferences = new AccountPreferences(this);
		String uri = preferences.getStatistic_report();
		it.putExtra("uri", uri);
		it.putExtra("title", tv_1.getText().toString());
		startActivity(it);
	}

	/**
	 * Same pattern as item one, using the flow URI and the second row's label.
	 */
	@Override
	protected void gotoItem2() {
		Intent it = new Intent(this, StatisticsDetailActivity.class);
		AccountPreferences preferences = AccountPreferences.getInstance();
		if (preferences == null)
			preferences = new AccountPreferences(this);
		String uri = preferences.getStatistic_flow();
		it.putExtra("uri", uri);
		it.putExtra("title", tv_2.getText().toString());
		startActivity(it);
	}

	/**
	 * Same pattern as items one and two, using the member URI; here the preferences are resolved
	 * before the intent is built.
	 */
	@Override
	protected void gotoItem3() {
		AccountPreferences preferences = AccountPreferences.getInstance();
		if (preferences == null)
			preferences = new AccountPreferences(this);
		Intent it = new Intent(this, StatisticsDetailActivity.class);
		String uri = preferences.getStatistic_member();
		it.putExtra("uri", uri);
		it.putExtra("title", tv_3.getText().toString());
		startActivity(it);
	}

	/**
	 * Row five's click is wired directly here and opens the marketing screen with no extras.
	 */
	private void initClicks() {
		relative_5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PassengerActivity.this, PassengerMarketingActivity.class);
				startActivity(intent);
			}
		});

	}

}
