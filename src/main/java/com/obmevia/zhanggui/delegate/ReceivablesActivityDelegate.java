/*
 * Reuses the shared list screen layout and behavior unchanged, adding nothing to initWidget.
 */
package com.obmevia.zhanggui.delegate;

public class ReceivablesActivityDelegate extends XListViewActivityDelegate {

	@Override
	public void initWidget() {
		super.initWidget();
	}

}
