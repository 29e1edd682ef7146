/*
 * Binds the title bar views, the XListView and the progress panel of the shared list screen from
 * the source into the target's fields by id, and clears them all on unbind.
 */
package com.obmevia.zhanggui.delegate;

import android.view.View;

import butterknife.ButterKnife;

import com.obmevia.zhanggui.ui.R;

public class XListViewActivityDelegate$$ViewBinder<T extends XListViewActivityDelegate>
        implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description when an id is missing from the
        // inflated layout, so the layout must contain all eight ids.
        view = finder.findRequiredView(source, R.id.iv_back, "field 'iv_back'");
        target.iv_back = finder.castView(view, R.id.iv_back, "field 'iv_back'");
        view = finder.findRequiredView(source, R.id.iv_right_1, "field 'iv_right_1'");
        target.iv_right_1 = finder.castView(view, R.id.iv_right_1, "field 'iv_right_1'");
        view = finder.findRequiredView(source, R.id.iv_right_2, "field 'iv_right_2'");
        target.iv_right_2 = finder.castView(view, R.id.iv_right_2, "field 'iv_right_2'");
        view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
        target.tv_title = finder.castView(view, R.id.tv_title, "field 'tv_title'");
        view = finder.findRequiredView(source, R.id.tv_number, "field 'tv_number'");
        target.tv_number = finder.castView(view, R.id.tv_number, "field 'tv_number'");
        view = finder.findRequiredView(source, R.id.tv_btn, "field 'tv_btn'");
        target.tv_btn = finder.castView(view, R.id.tv_btn, "field 'tv_btn'");
        view = finder.findRequiredView(source, R.id.lv_content, "field 'lv_content'");
        target.lv_content = finder.castView(view, R.id.lv_content, "field 'lv_content'");
        // The field rl_process is looked up under the id rl_progress. The description string names
        // the field, not the id.
        view = finder.findRequiredView(source, R.id.rl_progress, "field 'rl_process'");
        target.rl_process = finder.castView(view, R.id.rl_progress, "field 'rl_process'");
    }

    @Override public void unbind(T target) {
        // Every field set in bind is nulled here, so the target holds no view references after
        // unbind.
        target.iv_back = null;
        target.iv_right_1 = null;
        target.iv_right_2 = null;
        target.tv_title = null;
        target.tv_number = null;
        target.tv_btn = null;
        target.lv_content = null;
        target.rl_process = null;
    }
}
