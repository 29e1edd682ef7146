/*
 * Butter Knife binder for CommonChoosePopView. bind finds the three option TextViews in the source
 * view and assigns them to the target's fields. unbind clears those fields so the popup keeps no
 * view references.
 */
package com.obmevia.zhanggui.ui.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmevia.zhanggui.ui.R;

public class CommonChoosePopView$$ViewBinder<T extends CommonChoosePopView>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails, naming the quoted field, when the id is absent from the inflated
        // layout.
        view = finder.findRequiredView(source, R.id.tv_photo, "field 'tv_photo'");
        target.tv_photo = finder.castView(view, R.id.tv_photo, "field 'tv_photo'");
        view = finder.findRequiredView(source, R.id.tv_gallery, "field 'tv_gallery'");
        target.tv_gallery = finder.castView(view, R.id.tv_gallery, "field 'tv_gallery'");
        view = finder.findRequiredView(source, R.id.tv_cancel, "field 'tv_cancel'");
        target.tv_cancel = finder.castView(view, R.id.tv_cancel, "field 'tv_cancel'");
    }

    @Override
    public void unbind(T target) {
        target.tv_photo = null;
        target.tv_gallery = null;
        target.tv_cancel = null;
    }
}
