/*
 * Base activity that hands its view to a delegate: onCreate builds the delegate from
 * getDelegateClass() by reflection, inflates and shows its root view, then runs initWidget
 * followed by initData, initView, bindCommonListener and bindEvenListener in that order. onResume
 * and onPause forward to resume() and pause(), so subclasses override these hooks rather than the
 * lifecycle methods.
 */
package com.obmevia.zhanggui.mvp_frame.presenter;

import android.app.Activity;
import android.os.Bundle;

import com.obmevia.zhanggui.mvp_frame.view.IDelegate;

/**
 * 说明：Activity作为Presenter的基类，视图交给 getDelegateClass() 指明的代理
 */
public abstract class ActivityPresenter<T extends IDelegate> extends Activity {
	protected T viewDelegate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Class.newInstance needs an accessible no-argument constructor; without one the error
			// is rethrown unchecked and the activity fails to start.
			viewDelegate = getDelegateClass().newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException("create IDelegate error", e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("create IDelegate error", e);
		}
		viewDelegate.create(getLayoutInflater(), null, savedInstanceState);
		setContentView(viewDelegate.getRootView());
		viewDelegate.initWidget();
		initData();
		initView();
		bindCommonListener();
		bindEvenListener();
	}

	protected void initData() {
	}

	protected void initView() {
	}

	protected void bindCommonListener() {
	}

	protected void bindEvenListener() {
	}

	protected void resume() {
	}

	protected void pause() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// From here on viewDelegate is null, so anything that runs after destruction must not
		// touch it.
		viewDelegate = null;
	}

	protected abstract Class<T> getDelegateClass();
}
