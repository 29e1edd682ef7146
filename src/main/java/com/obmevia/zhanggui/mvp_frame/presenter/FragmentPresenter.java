/*
 * Fragment counterpart of ActivityPresenter: onCreateView builds the delegate from
 * getDelegateClass() and returns its root view, and onViewCreated then runs initWidget, so widgets
 * are set up only once the fragment has its view. It has no data or listener hooks and does not
 * clear viewDelegate.
 */
package com.obmevia.zhanggui.mvp_frame.presenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obmevia.zhanggui.mvp_frame.view.IDelegate;

/**
 * 说明：Fragment作为Presenter的基类，视图交给 getDelegateClass() 指明的代理
 */
public abstract class FragmentPresenter<T extends IDelegate> extends Fragment {
	protected T viewDelegate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			viewDelegate = getDelegateClass().newInstance();
		} catch (java.lang.InstantiationException e) {
			throw new RuntimeException("create IDelegate error", e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("create IDelegate error", e);
		}
		// The container only supplies layout parameters, since AppDelegate inflates without
		// attaching; the fragment system attaches the returned view itself.
		viewDelegate.create(inflater, container, savedInstanceState);
		return viewDelegate.getRootView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewDelegate.initWidget();
	}

	protected abstract Class<T> getDelegateClass();
}
