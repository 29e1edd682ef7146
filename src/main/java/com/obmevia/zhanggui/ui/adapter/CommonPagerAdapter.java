/*
 * Serves a fixed list of prebuilt views as ViewPager pages, with titles taken from a parallel
 * string list. instantiateItem records each page's view by position in mPageViews so that
 * destroyItem can find and detach it. Detached views are collected in a pool. titleList needs at
 * least as many entries as viewList for getPageTitle to work.
 */
package com.obmevia.zhanggui.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：通用ViewPager适配器
 */
public class CommonPagerAdapter extends PagerAdapter {

    private List<View> mPageViewPool = new ArrayList<View>();
    private List<View> viewList = null;
    private List<String> titleList = null;
    private SparseArray<View> mPageViews = new SparseArray<View>();

    public CommonPagerAdapter(Context context, List<View> listBean, List<String> listTitle) {
        this.viewList = listBean;
        this.titleList = listTitle;
    }

    /**
     * Returns the view at this position from viewList, whatever view is passed in.
     */
    public View getView(View convertView, int position) {
        return viewList.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(pullViewFromPool(), position);
        mPageViews.put(position, view);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = mPageViews.get(position);
        pushViewToPool(view);
        container.removeView(view);
    }

    /**
     * Takes the first pooled view, if there is one, and removes it from the pool; returns null
     * when the pool is empty.
     */
    private View pullViewFromPool() {
        View view = null;
        for (View v : mPageViewPool) {
            view = v;
            break;
        }
        if (view != null) {
            mPageViewPool.remove(view);
        }
        return view;
    }

    private void pushViewToPool(View view) {
        // The contains check keeps a view from being pooled twice.
        if (!mPageViewPool.contains(view)) {
            mPageViewPool.add(view);
        }
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }

}
