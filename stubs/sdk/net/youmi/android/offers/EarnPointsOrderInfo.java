// Stand-in for one Youmi earned-points order.
package net.youmi.android.offers;

public class EarnPointsOrderInfo {

	private final String message;

	public EarnPointsOrderInfo(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
