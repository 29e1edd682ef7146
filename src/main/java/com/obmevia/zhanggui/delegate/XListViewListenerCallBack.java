/*
 * Callback a list screen implements to answer load-more and refresh requests.
 */
package com.obmevia.zhanggui.delegate;

/**
 * XListView的监听器(刷新和加载更多)
 * 
 */
public interface XListViewListenerCallBack {
	public void loadMore();// 加载更多

	public void refresh();// 刷新
}
