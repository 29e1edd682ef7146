// Stand-in for the Baidu offer wall view: an empty view.
package com.baidu.mobads.appoffers;

import android.content.Context;
import android.view.View;

public class OffersView extends View {

	public OffersView(Context context, boolean showTitleBar) {
		super(context);
	}
}
