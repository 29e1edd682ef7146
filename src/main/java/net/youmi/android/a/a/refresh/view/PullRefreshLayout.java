/*
 * A vertical LinearLayout that places a header LoadingLayout above a content view supplied by a
 * subclass and implements pull-down-to-refresh. The header is hidden by a negative top padding
 * equal to its measured height, and pulling scrolls the layout to a negative scrollY to reveal it.
 * onInterceptTouchEvent decides when a downward drag is taken from the content, and onTouchEvent
 * feeds half of each finger movement to pull, which switches between PULL_TO_REFRESH and
 * RELEASE_TO_REFRESH by comparing the scroll distance with headerHeight. Releasing in
 * RELEASE_TO_REFRESH starts refreshing; the caller must then call onRefreshComplete to reset the
 * state and scroll back.
 */
package net.youmi.android.a.a.refresh.view;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullRefreshLayout extends LinearLayout {
    OnRefreshListener refreshListener;
    /**
     * Set by updateHeaderHeight on each size change and 0 before the first one; it is both the
     * release threshold and the scroll target while refreshing.
     */
    int headerHeight;
    private int touchSlop;
    protected View refreshableView;
    LoadingLayout headerLoadingLayout;
    /**
     * Overwritten on each counted move, so touch deltas are measured from the previous event, not
     * from the first touch.
     */
    private float initialTouchY = -1.0f;
    private boolean isDragging = false;
    private ScrollRunnable scrollRunnable;
    private State state = State.RESET;
    /**
     * Package-visible switch; while true, both touch handlers consume events and clear touching.
     */
    boolean disabled = false;
    private boolean touching = false;

    /**
     * Called from the base constructor, before subclass field initializers run, so an
     * implementation can rely only on context and args.
     */
    protected abstract View createRefreshableView(Context context, Object... args);

    /**
     * Consulted on every move and on release; returning false stops or prevents a pull.
     */
    protected abstract boolean isReadyForPull();

    public PullRefreshLayout(Context context, Object... args) {
        super(context);
        initViews(context, args);
    }

    // also used by HeaderScrollRunnable
    void smoothScrollTo(int targetY) {
        animateScrollTo(targetY, 150L, 0L);
    }

    /**
     * Any running animation is stopped first; when scrollY already equals the target, no new
     * animation is posted.
     */
    private void animateScrollTo(int targetY, long durationMs, long delayMs) {
        if (this.scrollRunnable != null) {
            this.scrollRunnable.stop();
        }
        if (getScrollY() != targetY) {
            this.scrollRunnable = new ScrollRunnable(this, getScrollY(), targetY, durationMs);
            postDelayed(this.scrollRunnable, delayMs);
        }
    }

    private void initViews(Context context, Object... args) {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.headerLoadingLayout = new HeaderLayout(context);
        addView(this.headerLoadingLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.refreshableView = createRefreshableView(context, args);
        addView(this.refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this));
    }

    final void updateHeaderHeight() {
        if (this.headerLoadingLayout != null) {
            this.headerHeight = this.headerLoadingLayout.getHeight();
            // The negative top padding pulls the header above the visible area, so scrollY 0 shows
            // only content.
            setPadding(getPaddingLeft(), -this.headerLoadingLayout.getMeasuredHeight(), getPaddingRight(), getPaddingBottom());
            return;
        }
        this.headerHeight = 0;
    }

    protected void pull(float deltaY) {
        // Clamps an upward push at rest. For example, scrollY −10 and deltaY −15 gives 5 ≥ 0, so
        // scrolling goes to 0 rather than past it.
        if (deltaY < 0.0f && getScrollY() - deltaY >= 0.0f) {
            scrollTo(0, 0);
            return;
        }
        // Scrolling by the negated delta makes a downward finger move give a negative scrollY; for
        // example deltaY 20 scrolls to −20, showing 20 px of header.
        scrollBy(0, -((int) deltaY));
        int abs = Math.abs(getScrollY());
        // While refreshing, the state stays REFRESHING whatever the distance; otherwise, with
        // headerHeight 100, scrollY −100 gives RELEASE_TO_REFRESH and −60 gives PULL_TO_REFRESH.
        if (!isRefreshing()) {
            if (abs >= this.headerHeight) {
                this.state = State.RELEASE_TO_REFRESH;
            } else {
                this.state = State.PULL_TO_REFRESH;
            }
            this.headerLoadingLayout.setState(this.state);
        }
    }

    /**
     * Gives the content the full layout height, so it still fills the view when the header is
     * scrolled in; layout is requested only when the height actually changes.
     */
    protected void updateContentHeight(int width, int height) {
        if (this.refreshableView != null) {
            LayoutParams layoutParams = (LayoutParams) this.refreshableView.getLayoutParams();
            if (layoutParams.height != height) {
                layoutParams.height = height;
                this.refreshableView.requestLayout();
            }
        }
    }

    public void startRefresh() {
        post(new HeaderScrollRunnable(this));
    }

    protected void resetScroll() {
        int abs = Math.abs(getScrollY());
        boolean isRefreshing = isRefreshing();
        // With headerHeight 100: not refreshing, any offset goes back to 0; refreshing at −150, it
        // settles at −100 to keep the header shown; refreshing at −60, it goes back to 0.
        if (!isRefreshing || abs > this.headerHeight) {
            if (isRefreshing) {
                smoothScrollTo(-this.headerHeight);
            } else {
                smoothScrollTo(0);
            }
        } else {
            smoothScrollTo(0);
        }
    }

    protected void beginRefreshing() {
        // Repeated calls while already refreshing do nothing; a RefreshRunnable is posted 150 ms
        // later, and only when a listener is set.
        if (!isRefreshing()) {
            if (this.headerLoadingLayout != null) {
                this.headerLoadingLayout.setState(State.REFRESHING);
            }
            this.state = State.REFRESHING;
            if (this.refreshListener != null) {
                postDelayed(new RefreshRunnable(this), 150L);
            }
        }
    }

    protected boolean isRefreshing() {
        return this.state == State.REFRESHING;
    }

    public void onRefreshComplete() {
        if (isRefreshing()) {
            // The state is reset before resetScroll, so resetScroll takes the not-refreshing
            // branch and scrolls to 0.
            this.state = State.RESET;
            postDelayed(new ResetRunnable(this), 150L);
            resetScroll();
        }
    }

    public LoadingLayout getHeaderLoadingLayout() {
        return this.headerLoadingLayout;
    }

    public View getRefreshableView() {
        return this.refreshableView;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // While disabled, every event is intercepted.
        boolean intercept = true;
        boolean startDrag = false;
        // The switch has only a default branch, so every action goes through the checks below.
        switch (motionEvent.getAction()) {
            default:
                if (this.disabled) {
                    this.touching = false;
                } else {
                    int action = motionEvent.getAction();
                    if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                        this.isDragging = false;
                        intercept = false;
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || !this.isDragging) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                this.initialTouchY = motionEvent.getY();
                                this.isDragging = false;
                                this.touching = true;
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                this.touching = false;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                if (this.touching) {
                                    float y = motionEvent.getY() - this.initialTouchY;
                                    // A move counts only beyond touchSlop, or at any size while
                                    // refreshing; with touchSlop 8, a 12 px move qualifies and a 5
                                    // px move does not.
                                    if (Math.abs(y) > this.touchSlop || isRefreshing()) {
                                        this.initialTouchY = motionEvent.getY();
                                        if (isReadyForPull()) {
                                            // A drag starts if the header is already partly shown,
                                            // so it can be pushed back up, or if the finger moved
                                            // down more than 0.5 px from rest.
                                            if (Math.abs(getScrollY()) > 0 || y > 0.5d) {
                                                startDrag = true;
                                            }
                                            this.isDragging = startDrag;
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                                break;
                        }
                        intercept = this.isDragging;
                    }
                }
                return intercept;
        }
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Header height is measured before the content height is set, so both reflect the new
        // size.
        updateHeaderHeight();
        updateContentHeight(w, h);
        post(new PostLayoutRunnable(this));
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        boolean handled;
        boolean refreshStarted = true;
        // While disabled, every touch is consumed without scrolling.
        if (this.disabled) {
            this.touching = false;
            return true;
        }
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.initialTouchY = motionEvent.getY();
                this.isDragging = false;
                this.touching = true;
                handled = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.touching) {
                    this.touching = false;
                    if (this.isDragging) {
                        this.isDragging = false;
                        if (isReadyForPull()) {
                            // Releasing past the threshold starts a refresh; in either case
                            // resetScroll settles the scroll, and true is returned only when the
                            // state was RELEASE_TO_REFRESH.
                            if (this.state == State.RELEASE_TO_REFRESH) {
                                beginRefreshing();
                            } else {
                                refreshStarted = false;
                            }
                            resetScroll();
                            handled = refreshStarted;
                            break;
                        }
                    }
                }
                handled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.touching) {
                    float y = motionEvent.getY() - this.initialTouchY;
                    this.initialTouchY = motionEvent.getY();
                    if (isReadyForPull()) {
                        // Halving the finger movement adds resistance: a 40 px finger move pulls
                        // 20 px.
                        pull(y / 2.0f);
                        handled = true;
                        break;
                    } else {
                        // If the content can no longer be pulled, the drag ends and the event is
                        // left unhandled.
                        this.isDragging = false;
                        handled = false;
                        break;
                    }
                }
                handled = false;
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.refreshListener = onRefreshListener;
    }
}
