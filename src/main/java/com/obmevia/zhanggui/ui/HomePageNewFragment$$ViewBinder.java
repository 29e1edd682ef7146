/*
 * Binds HomePageNewFragment's twelve view fields to views found in a layout, and clears them
 * again. bind looks up each id in source through the ButterKnife Finder, which throws when a
 * required view is absent, and casts the view to the field's declared type. unbind sets the same
 * twelve fields back to null, so a fresh bind has to run before the fragment uses them again.
 */
package com.obmevia.zhanggui.ui;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

public class HomePageNewFragment$$ViewBinder<T extends HomePageNewFragment> implements ViewBinder<T> {
  /**
   * One local is reused for every lookup. The quoted description is what the Finder reports if
   * that id is missing or the view has the wrong type, and such an exception leaves the later
   * fields in this list unset.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ddv_image, "field 'ddv_image'");
    target.ddv_image = finder.castView(view, R.id.ddv_image, "field 'ddv_image'");
    view = finder.findRequiredView(source, R.id.hv_growth, "field 'hv_growth'");
    target.hv_growth = finder.castView(view, R.id.hv_growth, "field 'hv_growth'");
    view = finder.findRequiredView(source, R.id.sv_cflow, "field 'sv_cflow'");
    target.sv_cflow = finder.castView(view, R.id.sv_cflow, "field 'sv_cflow'");
    view = finder.findRequiredView(source, R.id.swipe_refresh, "field 'swipe_refresh'");
    target.swipe_refresh = finder.castView(view, R.id.swipe_refresh, "field 'swipe_refresh'");
    view = finder.findRequiredView(source, R.id.scrollView1, "field 'scrollView1'");
    target.scrollView1 = finder.castView(view, R.id.scrollView1, "field 'scrollView1'");
    view = finder.findRequiredView(source, R.id.tv_nearby, "field 'tv_nearby'");
    target.tv_nearby = finder.castView(view, R.id.tv_nearby, "field 'tv_nearby'");
    view = finder.findRequiredView(source, R.id.tv_arrival, "field 'tv_arrival'");
    target.tv_arrival = finder.castView(view, R.id.tv_arrival, "field 'tv_arrival'");
    view = finder.findRequiredView(source, R.id.tv_total_members, "field 'tv_total_members'");
    target.tv_total_members = finder.castView(view, R.id.tv_total_members, "field 'tv_total_members'");
    view = finder.findRequiredView(source, R.id.tv_portal_login, "field 'tv_portal_login'");
    target.tv_portal_login = finder.castView(view, R.id.tv_portal_login, "field 'tv_portal_login'");
    view = finder.findRequiredView(source, R.id.tv_portal_pv, "field 'tv_portal_pv'");
    target.tv_portal_pv = finder.castView(view, R.id.tv_portal_pv, "field 'tv_portal_pv'");
    view = finder.findRequiredView(source, R.id.tv_growth, "field 'tv_growth'");
    target.tv_growth = finder.castView(view, R.id.tv_growth, "field 'tv_growth'");
    view = finder.findRequiredView(source, R.id.vp_image, "field 'vp_image'");
    target.vp_image = finder.castView(view, R.id.vp_image, "field 'vp_image'");
  }

  /**
   * Nulls exactly the fields that bind assigns, which drops the fragment's references to the old
   * view tree without changing the views themselves.
   */
  @Override public void unbind(T target) {
    target.ddv_image = null;
    target.hv_growth = null;
    target.sv_cflow = null;
    target.swipe_refresh = null;
    target.scrollView1 = null;
    target.tv_nearby = null;
    target.tv_arrival = null;
    target.tv_total_members = null;
    target.tv_portal_login = null;
    target.tv_portal_pv = null;
    target.tv_growth = null;
    target.vp_image = null;
  }
}
