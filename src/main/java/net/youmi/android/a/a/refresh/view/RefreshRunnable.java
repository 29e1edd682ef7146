/*
 * Runnable that calls the layout's refresh listener, and does nothing when no listener is set at
 * the moment it runs.
 */
package net.youmi.android.a.a.refresh.view;

class RefreshRunnable implements Runnable {
    final PullRefreshLayout layout;

    RefreshRunnable(PullRefreshLayout pullRefreshLayout) {
        this.layout = pullRefreshLayout;
    }

    @Override
    public void run() {
        if (this.layout.refreshListener != null) {
            this.layout.refreshListener.onRefresh();
        }
    }
}
