/*
 * Runnable that returns the header's text to the pull prompt, and is skipped if the layout has no
 * header view when it runs.
 */
package net.youmi.android.a.a.refresh.view;

class ResetRunnable implements Runnable {
    final PullRefreshLayout layout;

    ResetRunnable(PullRefreshLayout pullRefreshLayout) {
        this.layout = pullRefreshLayout;
    }

    @Override
    public void run() {
        if (this.layout.headerLoadingLayout != null) {
            this.layout.headerLoadingLayout.setState(State.RESET);
        }
    }
}
