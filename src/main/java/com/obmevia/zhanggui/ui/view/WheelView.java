/*
 * A ScrollView of equal-height text rows, with offset blank rows before and after the items so the
 * first and last items can reach the middle. Its height is fixed at 2 × offset + 1 rows. Scrolling
 * to index × row height puts that item in the middle. A finger lift snaps to the nearest row and
 * tells the listener.
 */
package com.obmevia.zhanggui.ui.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 竖直滚轮选择器：中间一行为选中项，上下各显示 offset 行
 */
public class WheelView extends ScrollView {

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private final LinearLayout views;
	private List<String> items = new ArrayList<String>();
	private int offset = 1;
	private int itemHeight;
	private int selectedIndex;
	private OnWheelViewListener onWheelViewListener;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
		// Each row is 40 dp tall.
		itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
	}

	public void setItems(List<String> list) {
		items = new ArrayList<String>(list);
		fill();
	}

	public void setOffset(int offset) {
		this.offset = offset;
		fill();
	}

	private void fill() {
		views.removeAllViews();
		// Example: offset 1 and items a, b, c give five rows: blank, a, b, c, blank.
		for (int i = -offset; i < items.size() + offset; i++) {
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(18);
			tv.setHeight(itemHeight);
			tv.setText(i >= 0 && i < items.size() ? items.get(i) : "");
			views.addView(tv);
		}
		setMinimumHeight(itemHeight * (offset * 2 + 1));
		// Keeps the old selection when it still fits, otherwise takes the last item; an empty list
		// selects 0.
		select(Math.min(selectedIndex, Math.max(0, items.size() - 1)), false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
	}

	private void select(int index, boolean notify) {
		selectedIndex = index;
		for (int i = 0; i < views.getChildCount(); i++) {
			((TextView) views.getChildAt(i)).setTextColor(i - offset == index ? Color.rgb(0x0A, 0x7B, 0xC8) : Color.GRAY);
		}
		scrollTo(0, index * itemHeight);
		// Only a finger lift passes notify as true, so setItems and setOffset never call the
		// listener.
		if (notify && onWheelViewListener != null && index < items.size()) {
			onWheelViewListener.onSelected(index, items.get(index));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP && !items.isEmpty()) {
			// Example: rows of 120 px and a scrollY of 190 give 1.58, which rounds to row 2 and is
			// then clamped to the item range.
			int index = Math.round(getScrollY() / (float) itemHeight);
			select(Math.max(0, Math.min(items.size() - 1, index)), true);
		}
		return handled;
	}

	/** A lift snaps to the nearest row; no fling may carry the wheel on past it. */
	@Override
	public void fling(int velocityY) {
	}

	public int getSeletedIndex() {
		return selectedIndex;
	}

	public String getSeletedItem() {
		return items.isEmpty() ? "" : items.get(selectedIndex);
	}

	public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
		this.onWheelViewListener = onWheelViewListener;
	}
}
