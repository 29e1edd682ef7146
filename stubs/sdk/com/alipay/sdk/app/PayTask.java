// Stand-in for the Alipay SDK (billing): pay returns at once with a cancelled, unpaid result.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {

	/**
	 * For tests only, default false (unpaid). When true pay answers resultStatus 9000 and, as Alipay
	 * does, posts the paid notice (out_trade_no, trade_status TRADE_SUCCESS, total_fee) to the
	 * order string's notify_url before it returns.
	 */
	public static volatile boolean testPaid;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		if (!testPaid) {
			return "resultStatus={6001};memo={cancelled};result={}";
		}
		try {
			String body = "{\"out_trade_no\":\"" + field(orderInfo, "out_trade_no") + "\",\"trade_status\":\"TRADE_SUCCESS\",\"total_fee\":\""
					+ field(orderInfo, "total_fee") + "\"}";
			HttpURLConnection c = (HttpURLConnection) new URL(field(orderInfo, "notify_url")).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			c.getResponseCode();
			c.disconnect();
		} catch (Exception e) {
			return "resultStatus={4000};memo={" + e + "};result={}";
		}
		return "resultStatus={9000};memo={};result={}";
	}

	private static String field(String orderInfo, String key) {
		Matcher m = Pattern.compile(key + "=\"([^\"]*)\"").matcher(orderInfo == null ? "" : orderInfo);
		return m.find() ? m.group(1) : "";
	}
}
