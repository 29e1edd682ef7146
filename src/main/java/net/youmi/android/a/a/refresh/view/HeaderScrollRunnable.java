package net.youmi.android.a.a.refresh.view;

/**
 * Posted by startRefresh: it scrolls the layout to minus headerHeight so the header shows fully,
 * then calls beginRefreshing to enter the refreshing state.
 */
class HeaderScrollRunnable implements Runnable {
    final PullRefreshLayout layout;

    HeaderScrollRunnable(PullRefreshLayout pullRefreshLayout) {
        this.layout = pullRefreshLayout;
    }

    @Override
    public void run() {
        if (this.layout.headerLoadingLayout != null) {
            this.layout.smoothScrollTo(-this.layout.headerHeight);
        }
        this.layout.beginRefreshing();
    }
}
