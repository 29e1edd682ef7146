/*
 * Runnable that requests a new layout pass of the pull layout when it runs.
 */
package net.youmi.android.a.a.refresh.view;

class PostLayoutRunnable implements Runnable {
    final PullRefreshLayout layout;

    PostLayoutRunnable(PullRefreshLayout pullRefreshLayout) {
        this.layout = pullRefreshLayout;
    }

    @Override
    public void run() {
        this.layout.requestLayout();
    }
}
