/*
 * Adds nothing to the edit base; the effective-date and use-date screens extend it.
 */
package com.obmevia.zhanggui.ui;

import android.os.Bundle;

public class MakeCouponDateBaseActivity extends MakeCouponEditBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

	}
}
