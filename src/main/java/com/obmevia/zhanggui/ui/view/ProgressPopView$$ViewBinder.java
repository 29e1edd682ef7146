/*
 * Connects ProgressPopView's tv_content field to the TextView with that id in its layout. bind
 * fails if the id is missing or holds another view type, and unbind sets the field back to null.
 */
package com.obmevia.zhanggui.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmevia.zhanggui.ui.R;

public class ProgressPopView$$ViewBinder<T extends ProgressPopView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tv_content'");
    target.tv_content = finder.castView(view, R.id.tv_content, "field 'tv_content'");
  }

  @Override
  public void unbind(T target) {
    target.tv_content = null;
  }
}
