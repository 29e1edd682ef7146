/*
 * Measures the list at the height of all its rows, leaving scrolling to its parent.
 */
package com.obmevia.zhanggui.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 显示全部行、自身不滚动的ListView，可放在ScrollView中
 */
public class NoScrollListview extends ListView {

	public NoScrollListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift keeps the size inside MeasureSpec's 30 size bits, and AT_MOST lets ListView
		// sum every row.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
