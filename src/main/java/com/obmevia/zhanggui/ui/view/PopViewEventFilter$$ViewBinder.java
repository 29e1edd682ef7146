/*
 * Connects PopViewEventFilter's ten annotated fields to views in its inflated layout. bind looks
 * up five RelativeLayout rows and five RadioButton controls by id and stores each in the matching
 * field of the target, and unbind clears them. PopViewEventFilter's constructor uses these fields
 * right after binding, so bind must have filled them before then.
 */
package com.obmevia.zhanggui.ui.view;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.obmevia.zhanggui.ui.R;

public class PopViewEventFilter$$ViewBinder<T extends PopViewEventFilter> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required: if the id is missing from source, findRequiredView throws an
    // exception whose message uses the quoted field description, so a layout that drops one of
    // these ids breaks construction instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.rl_all, "field 'rl_all'");
    // castView converts the found View to the field's declared type, which is inferred from the
    // assignment; a view of another type at this id fails here.
    target.rl_all = finder.castView(view, R.id.rl_all, "field 'rl_all'");
    view = finder.findRequiredView(source, R.id.rl_inshop, "field 'rl_inshop'");
    target.rl_inshop = finder.castView(view, R.id.rl_inshop, "field 'rl_inshop'");
    view = finder.findRequiredView(source, R.id.rl_returned_member, "field 'rl_returned_member'");
    target.rl_returned_member = finder.castView(view, R.id.rl_returned_member, "field 'rl_returned_member'");
    view = finder.findRequiredView(source, R.id.rl_loss, "field 'rl_loss'");
    target.rl_loss = finder.castView(view, R.id.rl_loss, "field 'rl_loss'");
    view = finder.findRequiredView(source, R.id.rl_vip, "field 'rl_vip'");
    target.rl_vip = finder.castView(view, R.id.rl_vip, "field 'rl_vip'");
    view = finder.findRequiredView(source, R.id.rb_all, "field 'rb_all'");
    target.rb_all = finder.castView(view, R.id.rb_all, "field 'rb_all'");
    view = finder.findRequiredView(source, R.id.rb_inshop, "field 'rb_inshop'");
    target.rb_inshop = finder.castView(view, R.id.rb_inshop, "field 'rb_inshop'");
    view = finder.findRequiredView(source, R.id.rb_returned_member, "field 'rb_returned_member'");
    target.rb_returned_member = finder.castView(view, R.id.rb_returned_member, "field 'rb_returned_member'");
    view = finder.findRequiredView(source, R.id.rb_loss, "field 'rb_loss'");
    target.rb_loss = finder.castView(view, R.id.rb_loss, "field 'rb_loss'");
    view = finder.findRequiredView(source, R.id.rb_vip, "field 'rb_vip'");
    target.rb_vip = finder.castView(view, R.id.rb_vip, "field 'rb_vip'");
  }

  @Override
  public void unbind(T target) {
    // Setting every field to null drops the target's references to its views, so the popup no
    // longer holds its layout after unbinding; any later use of these fields throws
    // NullPointerException.
    target.rl_all = null;
    target.rl_inshop = null;
    target.rl_returned_member = null;
    target.rl_loss = null;
    target.rl_vip = null;
    target.rb_all = null;
    target.rb_inshop = null;
    target.rb_returned_member = null;
    target.rb_loss = null;
    target.rb_vip = null;
  }
}
