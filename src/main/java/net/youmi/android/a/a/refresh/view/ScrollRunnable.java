/*
 * Each run interpolates scrollY linearly and reposts itself about every 16 ms until the end value
 * is reached.
 */
package net.youmi.android.a.a.refresh.view;

import android.os.SystemClock;

/** Moves the layout's scrollY from one value to another over the given time, a frame at a time. */
class ScrollRunnable implements Runnable {
    final PullRefreshLayout layout;
    private final int from;
    private final int to;
    private final long duration;
    private long start = -1;
    private boolean running = true;

    ScrollRunnable(PullRefreshLayout pullRefreshLayout, int from, int to, long duration) {
        this.layout = pullRefreshLayout;
        this.from = from;
        this.to = to;
        this.duration = duration;
    }

    @Override
    public void run() {
        if (!this.running) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // Timing starts at the first run, not at construction, so a late first post still plays
        // the whole animation.
        if (this.start == -1) {
            this.start = now;
        }
        // A zero or negative duration jumps straight to the end; from 0 to -120 over 300 ms, 150
        // ms in gives scrollY -60.
        float done = this.duration <= 0 ? 1f : Math.min(1f, (now - this.start) / (float) this.duration);
        this.layout.scrollTo(0, this.from + Math.round((this.to - this.from) * done));
        if (done < 1f) {
            this.layout.postDelayed(this, 16);
        }
    }

    void stop() {
        this.running = false;
        this.layout.removeCallbacks(this);
    }
}
