/*
 * An ExpandableListView measured at its full content height, for stacking inside a scrolling
 * parent.
 */
package com.obmevia.zhanggui.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 显示全部行、自身不滚动的ExpandableListView，多个可叠放在一个滚动布局中
 */
public class CustomExpandableListView extends ExpandableListView {

	public CustomExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size lets the list measure every row; the shift keeps the size clear
		// of the two mode bits in the spec.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
