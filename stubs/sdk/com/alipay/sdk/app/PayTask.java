// Stand-in for the Alipay SDK (billing): pay returns at once with a cancelled, unpaid result.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={6001};memo={cancelled};result={}";
	}
}
