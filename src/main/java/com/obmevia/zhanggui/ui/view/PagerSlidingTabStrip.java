/*
 * Builds one text tab per ViewPager page from the adapter's page titles and draws an indicator bar
 * under the current tab. It takes over the pager's page change listener. Scroll events move the
 * bar by interpolating between the current and next tab, and selection recolours the tabs. Every
 * event is then passed on to the listener set on the strip. setViewPager must come after the pager
 * has its adapter, because tabs are built only when one is present.
 */
package com.obmevia.zhanggui.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 与ViewPager联动的标签栏：每页一个标签（标签文字为页标题），选中页下方画指示线
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint();
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	/**
	 * Page and fraction towards the next page from the last scroll event; onDraw places the bar
	 * from these two values.
	 */
	private int currentPosition;
	private float currentOffset;
	private int tabWidth;
	private boolean fixedWidth;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		// A ViewGroup skips its own onDraw by default, which would leave the bar undrawn.
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorPaint.setColor(Color.rgb(0x0A, 0x7B, 0xC8));
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// This replaces any listener already on the pager, so callers register through
		// setOnPageChangeListener on the strip instead.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				currentPosition = position;
				currentOffset = positionOffset;
				invalidate();
				if (delegatePageListener != null) {
					delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				updateTabColors();
				if (delegatePageListener != null) {
					delegatePageListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (delegatePageListener != null) {
					delegatePageListener.onPageScrollStateChanged(state);
				}
			}
		});
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	/** 每个标签使用固定宽度 width（像素） */
	public void setTabWidth(int width, boolean fixed) {
		this.tabWidth = width;
		this.fixedWidth = fixed;
		notifyDataSetChanged();
	}

	private void notifyDataSetChanged() {
		if (pager == null || pager.getAdapter() == null) {
			return;
		}
		tabsContainer.removeAllViews();
		// Padding of 12 dp on every side, converted to pixels.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(16);
			tab.setPadding(pad, pad, pad, pad);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			// A fixed width applies only when it is asked for and positive; otherwise the tabs
			// share the width equally by weight.
			LinearLayout.LayoutParams lp = fixedWidth && tabWidth > 0
					? new LinearLayout.LayoutParams(tabWidth, LayoutParams.MATCH_PARENT)
					: new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
			tabsContainer.addView(tab, lp);
		}
		currentPosition = pager.getCurrentItem();
		updateTabColors();
	}

	private void updateTabColors() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == currentPosition ? indicatorPaint.getColor() : Color.DKGRAY);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		// Example: a current tab at 0..100, the next at 100..200 and an offset of 0.25 move the
		// bar to 25..125.
		if (next != null && currentOffset > 0f) {
			left += currentOffset * (next.getLeft() - left);
			right += currentOffset * (next.getRight() - right);
		}
		// The bar is 3 dp tall along the bottom edge.
		float height = 3 * getResources().getDisplayMetrics().density;
		canvas.drawRect(left, getHeight() - height, right, getHeight(), indicatorPaint);
	}
}
