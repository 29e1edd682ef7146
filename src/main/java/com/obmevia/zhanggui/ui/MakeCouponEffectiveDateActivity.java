/*
 * Effective-date edit screen. It sets its own layout before super.onCreate so the base class can
 * find the shared views in it.
 */
package com.obmevia.zhanggui.ui;

import android.os.Bundle;

import com.obmevia.zhanggui.R;

public class MakeCouponEffectiveDateActivity extends MakeCouponDateBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.make_coupon_effective_date_view);
		super.onCreate(savedInstanceState);

	}
}
