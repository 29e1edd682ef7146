/*
 * Looks up the three views of the Wi-Fi screen in the source by id and stores them in the target's
 * fields, then clears them again on unbind.
 */
package com.obmevia.zhanggui.delegate;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.obmevia.zhanggui.ui.R;

public class WifiSetDelegate$$ViewBinder<T extends WifiSetDelegate>
        implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description if the id is absent, and castView
        // fails if the view is not the field's type.
        view = finder.findRequiredView(source, R.id.iv_none, "field 'iv_none'");
        target.iv_none = finder.castView(view, R.id.iv_none, "field 'iv_none'");
        view = finder.findRequiredView(source, R.id.lv_wifi, "field 'lv_wifi'");
        target.lv_wifi = finder.castView(view, R.id.lv_wifi, "field 'lv_wifi'");
        view = finder.findRequiredView(source, R.id.processRelativeLayout, "field 'processRelativeLayout'");
        target.processRelativeLayout = finder.castView(view, R.id.processRelativeLayout, "field 'processRelativeLayout'");
    }

    @Override public void unbind(T target) {
        // Nulling the fields drops the view references, so the target no longer holds the old
        // layout.
        target.iv_none = null;
        target.lv_wifi = null;
        target.processRelativeLayout = null;
    }
}
