/*
 * Base view delegate: create inflates getRootLayoutId() and binds the annotated fields, after
 * which getRootView, setOnClickListener and getActivity all work from rootView, so none of them
 * may be called before create.
 */
package com.obmevia.zhanggui.mvp_frame.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

/**
 * 说明：视图层代理的基类，填充 getRootLayoutId() 并绑定 @Bind 的控件
 */
public abstract class AppDelegate implements IDelegate {
	protected View rootView;

	public abstract int getRootLayoutId();

	@Override
	public void create(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(getRootLayoutId(), container, false);
		ButterKnife.bind(this, rootView);
	}

	@Override
	public int getOptionsMenuId() {
		return 0;
	}

	@Override
	public View getRootView() {
		return rootView;
	}

	@Override
	public void initWidget() {
	}

	public void setOnClickListener(View.OnClickListener listener, int... ids) {
		for (int id : ids) {
			// Every id must exist under rootView, or findViewById returns null and this line
			// throws.
			rootView.findViewById(id).setOnClickListener(listener);
		}
	}

	public Activity getActivity() {
		// Holds only when the inflater's context is an Activity, as with the getLayoutInflater()
		// that ActivityPresenter passes in.
		return (Activity) rootView.getContext();
	}
}
