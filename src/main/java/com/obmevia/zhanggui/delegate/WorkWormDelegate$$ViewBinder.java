/*
 * Binds the title text, image and web view of the web page screen from the source by id into the
 * target, and nulls them on unbind.
 */
package com.obmevia.zhanggui.delegate;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obmevia.zhanggui.ui.R;

public class WorkWormDelegate$$ViewBinder<T extends WorkWormDelegate>
        implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup fails with the quoted field description if the id is missing or the view has
        // a different type.
        view = finder.findRequiredView(source, R.id.imageView1, "field 'imageView1'");
        target.imageView1 = finder.castView(view, R.id.imageView1, "field 'imageView1'");
        view = finder.findRequiredView(source, R.id.titleTextView, "field 'titleTextView'");
        target.titleTextView = finder.castView(view, R.id.titleTextView, "field 'titleTextView'");
        view = finder.findRequiredView(source, R.id.wv_work_worm, "field 'wv_work_worm'");
        target.wv_work_worm = finder.castView(view, R.id.wv_work_worm, "field 'wv_work_worm'");
    }

    @Override public void unbind(T target) {
        // After unbind the target's view fields are null, so calling methods on them afterward
        // throws.
        target.imageView1 = null;
        target.titleTextView = null;
        target.wv_work_worm = null;
    }
}
