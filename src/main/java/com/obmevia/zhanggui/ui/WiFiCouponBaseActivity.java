/*
 * Adds nothing to ActivityBase; onCreate only forwards to the base implementation.
 */
package com.obmevia.zhanggui.ui;

import android.os.Bundle;

import com.obmevia.zhanggui.ui.base.ActivityBase;

public class WiFiCouponBaseActivity extends ActivityBase{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
