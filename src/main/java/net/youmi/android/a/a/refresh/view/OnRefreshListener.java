/*
 * Callback held in the pull layout's refreshListener and called by RefreshRunnable.
 */
package net.youmi.android.a.a.refresh.view;

public interface OnRefreshListener {
    void onRefresh();
}
