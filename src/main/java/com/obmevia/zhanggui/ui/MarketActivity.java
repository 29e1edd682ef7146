/*
 * A statistics menu cut down to two entries. The first opens the detail screen for the coupon
 * statistics URI saved at login, titled with the entry's label and with isYouhui set. The second
 * opens the SMS marketing screen. The third and fourth rows and their dividers are hidden.
 */
package com.obmevia.zhanggui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obmevia.zhanggui.R;
import com.obmevia.zhanggui.application.AccountPreferences;

public class MarketActivity extends StatisticsBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.statistics_base_view);
		super.onCreate(savedInstanceState);
		initViews();
	}
	
	private void initViews(){
		// Runs after super.onCreate, so the inherited title, icons, labels, rows and dividers it
		// changes are used only after the base setup.
		this.titleTextView.setText(this.getResources().getString(R.string.statistics_title_rel2));
		iv_1.setImageResource(R.drawable.market_1);
		iv_2.setImageResource(R.drawable.market_2);
		tv_1.setText(this.getResources().getString(R.string.statistics_market_1));
		tv_2.setText(this.getResources().getString(R.string.statistics_market_sms));
		relative_3.setVisibility(View.GONE);
		relative_4.setVisibility(View.GONE);
		divider_3.setVisibility(View.GONE);
		divider_4.setVisibility(View.GONE);
	}
	@Override
	protected void gotoItem1(){
		Intent it = new Intent(MarketActivity.this, StatisticsDetailActivity.class);
		AccountPreferences accountPreferences = AccountPreferences.getInstance();
        if (accountPreferences == null) {
            accountPreferences = new AccountPreferences(this);
        }
        // This URI was stored from uri_dict at login. A new AccountPreferences is built only when
        // the shared instance is null.
        String uri = accountPreferences.getStatistic_coupon();
		it.putExtra("uri", uri);
		it.putExtra("title", tv_1.getText().toString());
		it.putExtra("isYouhui", true);
		startActivity(it);
	}
	@Override
	protected void gotoItem2(){
		Intent intent = new Intent();
		intent.setClass(MarketActivity.this, MarketSMSActivity.class);
		startActivity(intent);
	}
}
