/*
 * Contract for a view delegate that builds its views from an inflater, container and saved state,
 * exposes the root view and options-menu id, and sets up widgets.
 */
package com.obmevia.zhanggui.mvp_frame.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 说明：视图层代理接口
 */

public interface IDelegate {
    public void create(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public int getOptionsMenuId();

    public View getRootView();

    public void initWidget();
}
