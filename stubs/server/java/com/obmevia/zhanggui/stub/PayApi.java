// Stand-in for the app's backend: SMS packages, their purchase orders and the payment notices of Alipay and WeChat Pay.
package com.obmevia.zhanggui.stub;

import static com.obmevia.zhanggui.stub.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * The goods are sms_packages.goods. cmd/messages-pay opens an order (sms_packages.orders, status
 * "open"); only the payment provider's notice (NOTIFY_PATH, posted by PayTest's paid shadows of
 * the Alipay and WeChat stand-ins) marks it "paid" and adds its volume to
 * shop.sms_balance, which AccountApi serves as sms_channel_balance. cmd/payment-verify answers
 * the order's state in each platform's words.
 */
public class PayApi {
	/** Where the providers post their notices: NOTIFY_PATH + "/alipay" or "/wechat". */
	public static final String NOTIFY_PATH = "/sbe4m/pay/notify";

	static void register(Router router) {
		router.account("GET", "/page/messages-purchase", PayApi::purchasePage);
		router.account("GET", "/cmd/messages-pay", PayApi::pay);
		router.account("GET", "/cmd/payment-verify", PayApi::verify);
		router.add("POST", NOTIFY_PATH + "/(alipay|wechat)", PayApi::notice);
	}

	static JsonObject packages(Store store) {
		return store.object("sms_packages");
	}

	static void purchasePage(Call call) throws IOException {
		JsonObject links = new JsonObject();
		links.addProperty("pay", "/cmd/messages-pay");
		JsonObject data = new JsonObject();
		data.add("links", links);
		data.add("goods", packages(call.store).getAsJsonArray("goods"));
		call.ok(data);
	}

	/** Opens an order for one of the goods, at its price, and answers what the platform's SDK needs. */
	static void pay(Call call) throws IOException {
		Store store = call.store;
		String platform = call.param("platform", "");
		if (!platform.equals("alipay") && !platform.equals("wechat")) {
			call.error(400, "不支持的支付方式：" + platform);
			return;
		}
		JsonObject good = null;
		for (JsonElement e : packages(store).getAsJsonArray("goods")) {
			JsonObject g = e.getAsJsonObject();
			if (g.get("volume").getAsString().equals(call.param("volume", ""))
					&& g.get("price").getAsString().equals(call.param("amount", ""))) {
				good = g;
			}
		}
		if (good == null) {
			call.error(400, "没有这个短信套餐：" + call.param("volume", "") + "条 ￥" + call.param("amount", ""));
			return;
		}
		JsonArray orders = packages(store).getAsJsonArray("orders");
		String otn = "ZG" + store.shopId() + "-" + (orders.size() + 1) + "-" + System.currentTimeMillis() % 100000;
		JsonObject order = new JsonObject();
		order.addProperty("otn", otn);
		order.addProperty("platform", platform);
		order.add("volume", good.get("volume"));
		order.add("amount", good.get("price"));
		order.addProperty("status", "open");
		order.addProperty("created_at", System.currentTimeMillis() / 1000);
		orders.add(order);

		String subject = "短信套餐" + good.get("volume").getAsString() + "条";
		String notify = store.base() + NOTIFY_PATH + "/" + platform;
		JsonObject links = new JsonObject();
		links.addProperty("verify", "cmd/payment-verify?platform=" + platform + "&otn=" + otn);
		JsonObject data = new JsonObject();
		data.add("links", links);
		data.addProperty("out_trade_no", otn);
		if (platform.equals("alipay")) {
			// The order string PayTask.pay takes, as Alipay's mobile SDK reads it.
			data.addProperty("sign", "partner=\"2088000000000000\"&seller_id=\"pay@shop.example\"&out_trade_no=\"" + otn
					+ "\"&subject=\"" + subject + "\"&body=\"" + store.shop().get("name").getAsString() + "\"&total_fee=\""
					+ good.get("price").getAsString() + "\"&notify_url=\"" + notify
					+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&sign=\"stand-in\"&sign_type=\"RSA\"");
		} else {
			data.addProperty("appid", "wx0000000000000000");
			data.addProperty("partnerid", "1900000000");
			data.addProperty("prepayid", "wx" + otn);
			data.addProperty("noncestr", Long.toHexString(otn.hashCode() & 0xffffffffL));
			data.addProperty("timestamp", System.currentTimeMillis() / 1000);
			data.addProperty("package", "Sign=WXPay");
			data.addProperty("sign", "stand-in");
		}
		call.ok(data);
	}

	/** resultStatus: Alipay "TRADE_SUCCESS" or "open", WeChat "SUCCESS" or "NOTPAY". */
	static void verify(Call call) throws IOException {
		JsonObject order = order(call.store, call.param("otn", ""));
		if (order == null || !order.get("platform").getAsString().equals(call.param("platform", ""))) {
			call.error(404, "没有这个订单：" + call.param("otn", ""));
			return;
		}
		boolean paid = order.get("status").getAsString().equals("paid");
		JsonObject data = new JsonObject();
		data.addProperty("out_trade_no", order.get("otn").getAsString());
		if (order.get("platform").getAsString().equals("alipay")) {
			data.addProperty("resultStatus", paid ? "TRADE_SUCCESS" : "open");
		} else {
			data.addProperty("resultStatus", paid ? "SUCCESS" : "NOTPAY");
		}
		call.ok(data);
	}

	/**
	 * A provider's notice: {"out_trade_no", "trade_status": "TRADE_SUCCESS", "total_fee"} from Alipay,
	 * {"prepay_id", "result_code": "SUCCESS"} from WeChat. A paid open order adds its volume to the balance once.
	 */
	static void notice(Call call) throws IOException {
		Store store = call.store;
		JsonObject body = call.json();
		boolean alipay = call.group(1).equals("alipay");
		String otn = alipay ? text(body, "out_trade_no") : text(body, "prepay_id").replaceFirst("^wx", "");
		JsonObject order = order(store, otn);
		if (order == null || !order.get("platform").getAsString().equals(call.group(1))) {
			call.error(404, "没有这个订单：" + otn);
			return;
		}
		boolean paid = alipay
				? text(body, "trade_status").matches("TRADE_SUCCESS|TRADE_FINISHED")
						&& text(body, "total_fee").equals(order.get("amount").getAsString())
				: text(body, "result_code").equals("SUCCESS");
		if (paid && order.get("status").getAsString().equals("open")) {
			order.addProperty("status", "paid");
			order.addProperty("paid_at", System.currentTimeMillis() / 1000);
			JsonObject shop = store.shop();
			shop.addProperty("sms_balance", shop.get("sms_balance").getAsInt() + order.get("volume").getAsInt());
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("return_code", "SUCCESS");
		call.send(200, answer);
	}

	static JsonObject order(Store store, String otn) {
		return Store.find(packages(store).getAsJsonArray("orders"), "otn", otn);
	}
}
