/*
 * One-shot layout callback: after the first global layout it has the pull layout recompute its
 * header height, then unregisters itself.
 */
package net.youmi.android.a.a.refresh.view;

import android.view.ViewTreeObserver;

class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PullRefreshLayout layout;

    GlobalLayoutListener(PullRefreshLayout pullRefreshLayout) {
        this.layout = pullRefreshLayout;
    }

    @Override
    public void onGlobalLayout() {
        this.layout.updateHeaderHeight();
        this.layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
