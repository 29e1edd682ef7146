/*
 * Wires the activity's annotated view fields to the views found under the given source, and clears
 * them again. bind looks up each of the fifteen ids in turn and casts each view to its field's
 * declared type. unbind sets the same fifteen fields back to null so the activity no longer holds
 * those views.
 */
package com.obmevia.zhanggui.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * The bound on T lets bind and unbind assign the activity's package-visible view fields directly.
 */
public class ActionInfoNewActivity$$ViewBinder<T extends com.obmevia.zhanggui.ui.ActionInfoNewActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every id is required: the finder fails on a missing view, and its error names the quoted field
   * description. castView checks the view against the field's type, so a layout view of another
   * class fails here rather than at first use.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_ok, "field 'iv_ok'");
    target.iv_ok = finder.castView(view, R.id.iv_ok, "field 'iv_ok'");
    view = finder.findRequiredView(source, R.id.iv_cancel, "field 'iv_cancel'");
    target.iv_cancel = finder.castView(view, R.id.iv_cancel, "field 'iv_cancel'");
    view = finder.findRequiredView(source, R.id.iv_logo, "field 'iv_logo'");
    target.iv_logo = finder.castView(view, R.id.iv_logo, "field 'iv_logo'");
    view = finder.findRequiredView(source, R.id.iv_pic, "field 'iv_pic'");
    target.iv_pic = finder.castView(view, R.id.iv_pic, "field 'iv_pic'");
    view = finder.findRequiredView(source, R.id.rl_all_name, "field 'rl_all_name'");
    target.rl_all_name = finder.castView(view, R.id.rl_all_name, "field 'rl_all_name'");
    view = finder.findRequiredView(source, R.id.rl_short_name, "field 'rl_short_name'");
    target.rl_short_name = finder.castView(view, R.id.rl_short_name, "field 'rl_short_name'");
    view = finder.findRequiredView(source, R.id.rl_phone, "field 'rl_phone'");
    target.rl_phone = finder.castView(view, R.id.rl_phone, "field 'rl_phone'");
    view = finder.findRequiredView(source, R.id.rl_location, "field 'rl_location'");
    target.rl_location = finder.castView(view, R.id.rl_location, "field 'rl_location'");
    view = finder.findRequiredView(source, R.id.rl_sign, "field 'rl_sign'");
    target.rl_sign = finder.castView(view, R.id.rl_sign, "field 'rl_sign'");
    view = finder.findRequiredView(source, R.id.tv_all_name, "field 'tv_all_name'");
    target.tv_all_name = finder.castView(view, R.id.tv_all_name, "field 'tv_all_name'");
    view = finder.findRequiredView(source, R.id.tv_short_name, "field 'tv_short_name'");
    target.tv_short_name = finder.castView(view, R.id.tv_short_name, "field 'tv_short_name'");
    view = finder.findRequiredView(source, R.id.tv_phone, "field 'tv_phone'");
    target.tv_phone = finder.castView(view, R.id.tv_phone, "field 'tv_phone'");
    view = finder.findRequiredView(source, R.id.tv_location, "field 'tv_location'");
    target.tv_location = finder.castView(view, R.id.tv_location, "field 'tv_location'");
    view = finder.findRequiredView(source, R.id.tv_sign, "field 'tv_sign'");
    target.tv_sign = finder.castView(view, R.id.tv_sign, "field 'tv_sign'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'");
    target.tv_name = finder.castView(view, R.id.tv_name, "field 'tv_name'");
  }

  /**
   * Nulls every field that bind assigns, and only those. A field added to bind must also be
   * cleared here, or the target keeps a reference to its view.
   */
  @Override public void unbind(T target) {
    target.iv_ok = null;
    target.iv_cancel = null;
    target.iv_logo = null;
    target.iv_pic = null;
    target.rl_all_name = null;
    target.rl_short_name = null;
    target.rl_phone = null;
    target.rl_location = null;
    target.rl_sign = null;
    target.tv_all_name = null;
    target.tv_short_name = null;
    target.tv_phone = null;
    target.tv_location = null;
    target.tv_sign = null;
    target.tv_name = null;
  }
}
