// Stand-in for the app's backend: the customer-marketing figures (PassengerMarketingActivity).
package com.obmevia.zhanggui.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;

/**
 * Views of the shop's marketing template pages, from the seed's "template_views" ({at, shared}):
 * per month of the last six, newest first, how often a page was viewed (pv) and shared.
 */
public class PassengerApi {
	static void register(Router router) {
		router.account("GET", "/page/main-template-show-statistics", PassengerApi::templateStatistics);
	}

	static void templateStatistics(Call call) throws IOException {
		JsonArray monthly = new JsonArray();
		YearMonth now = YearMonth.now();
		for (int back = 0; back < 6; back++) {
			YearMonth month = now.minusMonths(back);
			int pv = 0;
			int shared = 0;
			for (JsonElement e : call.store.list("template_views")) {
				JsonObject view = e.getAsJsonObject();
				if (YearMonth.from(Instant.ofEpochSecond(view.get("at").getAsLong()).atZone(ZoneId.systemDefault())).equals(month)) {
					pv++;
					shared += view.get("shared").getAsInt();
				}
			}
			JsonObject row = new JsonObject();
			row.addProperty("month", month.getYear() * 100 + month.getMonthValue());
			row.addProperty("pv", pv);
			row.addProperty("shared", shared);
			monthly.add(row);
		}
		JsonObject data = new JsonObject();
		data.add("monthly", monthly);
		call.ok(data);
	}
}
