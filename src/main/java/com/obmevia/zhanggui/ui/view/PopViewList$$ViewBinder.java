/*
 * Connects PopViewList's lv_list and tv_title fields to the ListView and TextView with those ids
 * in its layout. bind fails if either id is missing or holds another view type, and unbind sets
 * both fields back to null.
 */
package com.obmevia.zhanggui.ui.view;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmevia.zhanggui.ui.R;

public class PopViewList$$ViewBinder<T extends PopViewList> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_list, "field 'lv_list'");
    target.lv_list = finder.castView(view, R.id.lv_list, "field 'lv_list'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = finder.castView(view, R.id.tv_title, "field 'tv_title'");
  }

  @Override
  public void unbind(T target) {
    target.lv_list = null;
    target.tv_title = null;
  }
}
