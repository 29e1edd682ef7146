package net.youmi.android.a.a.refresh.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * The header sits above the content and is hidden by negative top padding. A negative scrollY
 * pulls it into view, and |scrollY| ≥ headerHeight arms the refresh.
 */
public abstract class PullRefreshLayout extends LinearLayout {
    OnRefreshListener refreshListener;
    int headerHeight;
    private int touchSlop;
    protected View refreshableView;
    LoadingLayout headerLoadingLayout;
    private float initialTouchY = -1.0f;
    private boolean isDragging = false;
    private ScrollRunnable scrollRunnable;
    private State state = State.RESET;
    boolean disabled = false;
    private boolean touching = false;

    protected abstract View createRefreshableView(Context context, Object... objArr);

    protected abstract boolean isReadyForPull();

    public PullRefreshLayout(Context context, Object... objArr) {
        super(context);
        initViews(context, objArr);
    }

    // also used by HeaderScrollRunnable
    void smoothScrollTo(int i) {
        animateScrollTo(i, 150L, 0L);
    }

    /**
     * Stops any running animation so two animations never fight over the scroll. No animation is
     * created when the view is already at the target.
     */
    private void animateScrollTo(int i, long j, long j2) {
        if (this.scrollRunnable != null) {
            this.scrollRunnable.stop();
        }
        if (getScrollY() != i) {
            this.scrollRunnable = new ScrollRunnable(this, getScrollY(), i, j);
            postDelayed(this.scrollRunnable, j2);
        }
    }

    private void initViews(Context context, Object... objArr) {
        // Vertical layout on a white background. The header is added first, so it stays above the
        // content.
        setOrientation(1);
        setBackgroundColor(-1);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.headerLoadingLayout = new HeaderLayout(context);
        addView(this.headerLoadingLayout, new LayoutParams(-1, -2));
        this.refreshableView = createRefreshableView(context, objArr);
        addView(this.refreshableView, new LayoutParams(-1, -1));
        getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this));
    }

    final void updateHeaderHeight() {
        if (this.headerLoadingLayout != null) {
            this.headerHeight = this.headerLoadingLayout.getHeight();
            // Top padding equal to minus the header's measured height hides the header until the
            // user pulls.
            setPadding(getPaddingLeft(), -this.headerLoadingLayout.getMeasuredHeight(), getPaddingRight(), getPaddingBottom());
            return;
        }
        this.headerHeight = 0;
    }

    protected void pull(float f) {
        // Clamps an upward push at rest. For example, scrollY −10 and f −15 gives 5 ≥ 0, so
        // scrolling goes to 0 rather than past it.
        if (f < 0.0f && ((float) getScrollY()) - f >= 0.0f) {
            scrollTo(0, 0);
            return;
        }
        scrollBy(0, -((int) f));
        int abs = Math.abs(getScrollY());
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
     * Sets the content to the layout's own height so it fills the view while the header is hidden.
     * requestLayout runs only on a change, which avoids repeated layouts.
     */
    protected void updateContentHeight(int i, int i2) {
        if (this.refreshableView != null) {
            LayoutParams layoutParams = (LayoutParams) this.refreshableView.getLayoutParams();
            if (layoutParams.height != i2) {
                layoutParams.height = i2;
                this.refreshableView.requestLayout();
            }
        }
    }

    public void startRefresh() {
        post(new HeaderScrollRunnable(this));
    }

    /**
     * While refreshing and pulled beyond the header, the view settles at −headerHeight. In every
     * other case it returns to 0.
     */
    protected void resetScroll() {
        int abs = Math.abs(getScrollY());
        boolean isRefreshing = isRefreshing();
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

    /**
     * Repeat calls while refreshing do nothing. The listener runnable is posted 150 ms later, the
     * same duration smoothScrollTo uses.
     */
    protected void beginRefreshing() {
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
            // State is reset before resetScroll so that resetScroll takes the non-refreshing path
            // and scrolls back to 0.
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
        // Actions: 0 down, 1 up, 2 move, 3 cancel. While disabled, every event is intercepted.
        boolean z = true;
        boolean z2 = false;
        switch (motionEvent.getAction()) {
            default:
                if (this.disabled) {
                    this.touching = false;
                } else {
                    int action = motionEvent.getAction();
                    if (action == 3 || action == 1) {
                        this.isDragging = false;
                        z = false;
                    } else if (motionEvent.getAction() == 0 || !this.isDragging) {
                        switch (motionEvent.getAction()) {
                            case 0:
                                this.initialTouchY = motionEvent.getY();
                                this.isDragging = false;
                                this.touching = true;
                                break;
                            case 1:
                            case 3:
                                this.touching = false;
                                break;
                            case 2:
                                if (this.touching) {
                                    float y = motionEvent.getY() - this.initialTouchY;
                                    // A move is judged only beyond touch slop, or at once while
                                    // refreshing. Once the content is ready for a pull, the
                                    // gesture is taken when the header is already showing or the
                                    // finger moves down.
                                    if (Math.abs(y) > ((float) this.touchSlop) || isRefreshing()) {
                                        this.initialTouchY = motionEvent.getY();
                                        if (isReadyForPull()) {
                                            if (Math.abs(getScrollY()) > 0 || ((double) y) > 0.5d) {
                                                z2 = true;
                                            }
                                            this.isDragging = z2;
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                                break;
                        }
                        z = this.isDragging;
                    }
                }
                return z;
        }
    }

    @Override
    protected final void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
        updateHeaderHeight();
        updateContentHeight(i, i2);
        post(new PostLayoutRunnable(this));
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        boolean z;
        boolean z2 = true;
        if (this.disabled) {
            this.touching = false;
            return true;
        }
        switch (motionEvent.getAction()) {
            case 0:
                this.initialTouchY = motionEvent.getY();
                this.isDragging = false;
                this.touching = true;
                z = false;
                break;
            case 1:
            case 3:
                if (this.touching) {
                    this.touching = false;
                    // Releasing a drag returns true only when it starts a refresh. The scroll is
                    // settled in either case.
                    if (this.isDragging) {
                        this.isDragging = false;
                        if (isReadyForPull()) {
                            if (this.state == State.RELEASE_TO_REFRESH) {
                                beginRefreshing();
                            } else {
                                z2 = false;
                            }
                            resetScroll();
                            z = z2;
                            break;
                        }
                    }
                }
                z = false;
                break;
            case 2:
                if (this.touching) {
                    // The delta is measured from the previous move. Halving it gives resistance,
                    // so a 40 px finger move scrolls 20 px.
                    float y = motionEvent.getY() - this.initialTouchY;
                    this.initialTouchY = motionEvent.getY();
                    if (isReadyForPull()) {
                        pull(y / 2.0f);
                        z = true;
                        break;
                    } else {
                        this.isDragging = false;
                        z = false;
                        break;
                    }
                }
                z = false;
                break;
            default:
                z = false;
                break;
        }
        return z;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.refreshListener = onRefreshListener;
    }
}
