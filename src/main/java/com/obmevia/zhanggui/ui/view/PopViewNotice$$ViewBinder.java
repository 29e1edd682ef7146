/*
 * Connects PopViewNotice's four TextView fields to views in its layout; the field tv_title is
 * looked up under the id tv_back, as its @Bind annotation says. A missing id or a wrong view type
 * fails during bind with an exception that names the field. unbind sets all four fields to null so
 * the popup drops its view references.
 */
package com.obmevia.zhanggui.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmevia.zhanggui.ui.R;

public class PopViewNotice$$ViewBinder<T extends PopViewNotice> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_cancel, "field 'btn_cancel'");
    target.btn_cancel = finder.castView(view, R.id.btn_cancel, "field 'btn_cancel'");
    view = finder.findRequiredView(source, R.id.btn_ok, "field 'btn_ok'");
    target.btn_ok = finder.castView(view, R.id.btn_ok, "field 'btn_ok'");
    view = finder.findRequiredView(source, R.id.tv_back, "field 'tv_title'");
    target.tv_title = finder.castView(view, R.id.tv_back, "field 'tv_title'");
    view = finder.findRequiredView(source, R.id.tv_sub_title, "field 'tv_sub_title'");
    target.tv_sub_title = finder.castView(view, R.id.tv_sub_title, "field 'tv_sub_title'");
  }

  @Override
  public void unbind(T target) {
    target.btn_cancel = null;
    target.btn_ok = null;
    target.tv_title = null;
    target.tv_sub_title = null;
  }
}
