/*
 * Common base for the coupon management screens. It adds only a TAG field, which holds this base
 * class's simple name even when a subclass reads it.
 */
package com.obmevia.zhanggui.ui;

import android.os.Bundle;

import com.obmevia.zhanggui.ui.base.ActivityBase;

public class ManageCouponBaseActivity extends ActivityBase {
	
	protected String TAG = ManageCouponBaseActivity.class.getSimpleName();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
	}

}
