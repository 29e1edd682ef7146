/*
 * Turns visibility hints into load calls: lazyLoad runs each time the page becomes visible once
 * its view exists, not just the first time, and loadInvisible each time it is hidden, so
 * subclasses must tolerate repeated calls.
 */
package com.obmevia.zhanggui.ui;

import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * 懒加载的Fragment基类：页面对用户可见时调用 lazyLoad()，不可见时调用 loadInvisible()
 */
public abstract class BaseFragment extends SherlockFragment {

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Hints that arrive before the view exists are dropped; onActivityCreated covers the page
		// that is visible at that point.
		if (getView() == null) {
			return;
		}
		if (isVisibleToUser) {
			lazyLoad();
		} else {
			loadInvisible();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first page is made visible before its view exists.
		if (getUserVisibleHint()) {
			lazyLoad();
		}
	}

	protected void lazyLoad() {
	}

	protected void loadInvisible() {
	}

	public void showToast(String str) {
		Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
	}
}
