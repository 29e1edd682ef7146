// Stand-in for the Alipay SDK (billing): pay returns at once with a cancelled, unpaid result.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** For tests only, default false (unpaid). When true pay answers resultStatus 9000. */
	public static volatile boolean testPaid;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		return testPaid ? "resultStatus={9000};memo={};result={}" : "resultStatus={6001};memo={cancelled};result={}";
	}
}
