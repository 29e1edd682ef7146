/*
 * A ListView with a text header that grows as the user drags down at the top, and a text footer
 * that loads more. Releasing with the header at least 60 dp tall calls onRefresh and holds the
 * header until stopRefresh. The footer calls onLoadMore when tapped, or when a scroll stops with
 * the last row shown; the caller ends that with stopLoadMore or a new footer state. Scroll events
 * still reach a listener given through setOnScrollListener.
 */
package com.obmevia.zhanggui.ui.view.xlistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView：头部拉过一定高度后松开触发 onRefresh，
 * 滚到底部或点击底部触发 onLoadMore
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh(XListView view);

		void onLoadMore(XListView view);
	}

	/** 底部状态：普通、松开加载、加载中、没有更多、隐藏 */
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_LOADING = 2;
	public static final int STATE_NOMORE = 3;
	public static final int STATE_INVISIBLE = 4;

	/**
	 * In dp; it is multiplied by density before it is compared with pixel heights.
	 */
	private static final int REFRESH_HEIGHT = 60;

	private TextView headerView;
	private TextView footerView;
	private IXListViewListener listener;
	private OnScrollListener scrollListener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	private boolean refreshing;
	private int footerState = STATE_NORMAL;
	/**
	 * -1 means no press is being tracked.
	 */
	private float lastY = -1;
	private float density;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		headerView = newStateView(context);
		headerView.setHeight(0);
		footerView = newStateView(context);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Not selectable, so taps on the header are not treated as item clicks.
		addHeaderView(headerView, null, false);
		// Registered on the superclass directly, because the override below only stores outside
		// listeners, which this class's callbacks then forward to.
		super.setOnScrollListener(this);
		setFooterState(STATE_NORMAL);
	}

	private TextView newStateView(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.GRAY);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		view.setPadding(0, pad, 0, pad);
		return view;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added only once, and before the adapter is set, which older ListView
		// versions require.
		if (getFooterViewsCount() == 0) {
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		setFooterState(enable ? STATE_NORMAL : STATE_INVISIBLE);
	}

	public void setFooterState(int state) {
		footerState = state;
		footerView.setVisibility(state == STATE_INVISIBLE ? View.GONE : View.VISIBLE);
		switch (state) {
		case STATE_READY:
			footerView.setText("松开载入更多");
			break;
		case STATE_LOADING:
			footerView.setText("正在加载...");
			break;
		case STATE_NOMORE:
			footerView.setText("没有更多了");
			break;
		default:
			footerView.setText("查看更多");
			break;
		}
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		// Only the loading state is reset, so NOMORE survives a late stopLoadMore.
		if (footerState == STATE_LOADING) {
			setFooterState(STATE_NORMAL);
		}
	}

	private void setHeaderHeight(int height) {
		headerView.setHeight(height);
		headerView.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
		if (!refreshing) {
			// The text is left alone while refreshing so the refresh message stays.
			headerView.setText(height >= REFRESH_HEIGHT * density ? "松开刷新数据" : "下拉刷新");
		}
	}

	private void startLoadMore() {
		// Runs only from NORMAL, so a load in progress or NOMORE blocks repeat calls.
		if (pullLoadEnable && footerState == STATE_NORMAL && listener != null) {
			setFooterState(STATE_LOADING);
			listener.onLoadMore(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY < 0) {
				// A move with no preceding down starts from the current point, giving a first
				// delta of 0.
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
					&& (headerView.getHeight() > 0 || deltaY > 0)) {
				// The header grows by half the finger travel: at density 2 the 120 px threshold
				// needs 240 px of drag.
				setHeaderHeight(Math.max(0, (int) (headerView.getHeight() + deltaY / 2)));
				// The move is consumed so the list does not scroll while the header is being
				// pulled.
				return true;
			}
			break;
		default:
			// Any action other than down or move, such as up or cancel, ends the drag.
			lastY = -1;
			if (pullRefreshEnable && !refreshing && headerView.getHeight() >= REFRESH_HEIGHT * density
					&& listener != null) {
				refreshing = true;
				headerView.setText("正在刷新...");
				listener.onRefresh(this);
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
				&& getFirstVisiblePosition() > 0) {
			startLoadMore();
		}
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
