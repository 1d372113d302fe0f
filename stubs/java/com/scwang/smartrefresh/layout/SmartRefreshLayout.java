/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves.
 * A ViewGroup that holds its content, shows its header when pulled down and its footer when pulled
 * up, and calls the refresh and load-more listeners. Only the members the app calls.
 */
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Lays out one content child with the header above it and the footer below it, all shifted by the
 * spinner offset, and runs the refresh state machine from raw touch events. A drag past the
 * header's or footer's height arms a refresh or a load, the release starts it, and finishRefresh
 * or finishLoadMore closes it after the edge's finish delay. Unlike SmartRefreshLayout it has no
 * nested scrolling, and the pull stays half the finger distance however far it goes.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static DefaultRefreshHeaderCreator headerCreator;
    private static DefaultRefreshFooterCreator footerCreator;

    private final RefreshKernel kernel = () -> this;
    private final int touchSlop;
    private View content;
    private RefreshHeader header;
    private RefreshFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private OnMultiPurposeListener multiPurposeListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore;
    /**
     * Here auto load-more fires only on an upward drag at the bottom of the content;
     * SmartRefreshLayout also starts it when the content is scrolled to its end without a pull.
     */
    private boolean enableAutoLoadMore = true;
    private boolean noMoreData;
    private RefreshState state = RefreshState.None;
    /** Pull distance: above 0 shows the header, below 0 the footer. */
    private int spinner;
    private float downY;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        footerCreator = creator;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && header == null) {
                header = (RefreshHeader) child;
            } else if (child instanceof RefreshFooter && footer == null) {
                footer = (RefreshFooter) child;
            } else if (content == null) {
                content = child;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (header == null && headerCreator != null) {
            setRefreshHeader(headerCreator.createRefreshHeader(getContext(), this));
        }
        if (footer == null && footerCreator != null) {
            setRefreshFooter(footerCreator.createRefreshFooter(getContext(), this));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                height = content.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            }
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                width = content.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
            }
        }
        int edgeSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (RefreshInternal edge : new RefreshInternal[]{header, footer}) {
            if (edge != null) {
                View v = edge.getView();
                v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), edgeSpec);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        if (content != null) {
            content.layout(getPaddingLeft(), getPaddingTop() + spinner, w - getPaddingRight(),
                    h - getPaddingBottom() + spinner);
        }
        if (header != null) {
            View v = header.getView();
            v.layout(0, spinner - v.getMeasuredHeight(), w, spinner);
            if (changed) {
                // The maximum drag height passed is twice the edge's height, while
                // SmartRefreshLayout's default drag rate is 2.5.
                header.onInitialized(kernel, v.getMeasuredHeight(), v.getMeasuredHeight() * 2);
            }
        }
        if (footer != null) {
            View v = footer.getView();
            v.layout(0, h + spinner, w, h + spinner + v.getMeasuredHeight());
            if (changed) {
                footer.onInitialized(kernel, v.getMeasuredHeight(), v.getMeasuredHeight() * 2);
            }
        }
    }

    private int height(RefreshInternal edge) {
        return edge == null ? 0 : edge.getView().getMeasuredHeight();
    }

    private boolean canPullDown() {
        return enableRefresh && header != null && state == RefreshState.None
                && (content == null || !content.canScrollVertically(-1));
    }

    private boolean canPullUp() {
        return enableLoadMore && !noMoreData && footer != null && state == RefreshState.None
                && (content == null || !content.canScrollVertically(1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop && canPullDown()) {
                return true;
            }
            if (dy < -touchSlop && canPullUp()) {
                if (enableAutoLoadMore) {
                    startLoadMore();
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return canPullDown() || canPullUp();
            case MotionEvent.ACTION_MOVE: {
                int pull = (int) ((ev.getY() - downY) / 2);
                if (pull > 0 && (canPullDown() || state == RefreshState.PullDownToRefresh
                        || state == RefreshState.ReleaseToRefresh)) {
                    setState(pull >= height(header) ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                    moveSpinner(pull, true);
                } else if (pull < 0 && (canPullUp() || state == RefreshState.PullUpToLoad
                        || state == RefreshState.ReleaseToLoad)) {
                    setState(-pull >= height(footer) ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                    moveSpinner(pull, true);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == RefreshState.ReleaseToRefresh) {
                    header.onReleased(this, height(header), height(header) * 2);
                    startRefresh();
                } else if (state == RefreshState.ReleaseToLoad) {
                    footer.onReleased(this, height(footer), height(footer) * 2);
                    startLoadMore();
                } else {
                    setState(RefreshState.None);
                    animateSpinner(0);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void moveSpinner(int value, boolean dragging) {
        spinner = value;
        if (value >= 0 && header != null) {
            int h = Math.max(1, height(header));
            header.onMoving(dragging, value / (float) h, value, h, h * 2);
        }
        if (value <= 0 && footer != null) {
            int h = Math.max(1, height(footer));
            footer.onMoving(dragging, -value / (float) h, -value, h, h * 2);
        }
        requestLayout();
    }

    private void animateSpinner(int to) {
        if (animator != null) {
            animator.cancel();
        }
        // Rebounds take a fixed 250 ms, while SmartRefreshLayout's rebound duration defaults to
        // 300 ms and can be set.
        animator = ValueAnimator.ofInt(spinner, to).setDuration(250);
        animator.addUpdateListener(a -> moveSpinner((Integer) a.getAnimatedValue(), false));
        animator.start();
    }

    private void setState(RefreshState newState) {
        if (state == newState) {
            return;
        }
        RefreshState old = state;
        state = newState;
        if (header != null) {
            header.onStateChanged(this, old, newState);
        }
        if (footer != null) {
            footer.onStateChanged(this, old, newState);
        }
        // Only state changes reach this listener here; SmartRefreshLayout also passes it the
        // header's and footer's moving, release and finish callbacks.
        if (multiPurposeListener != null) {
            multiPurposeListener.onStateChanged(this, old, newState);
        }
    }

    private void startRefresh() {
        setState(RefreshState.Refreshing);
        animateSpinner(height(header));
        if (header != null) {
            header.onStartAnimator(this, height(header), height(header) * 2);
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        setState(RefreshState.Loading);
        animateSpinner(-height(footer));
        if (footer != null) {
            footer.onStartAnimator(this, height(footer), height(footer) * 2);
        }
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    @Override
    public RefreshState getState() {
        return state;
    }

    public RefreshHeader getRefreshHeader() {
        return header;
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader newHeader) {
        if (header != null) {
            removeView(header.getView());
        }
        header = newHeader;
        if (newHeader != null) {
            addView(newHeader.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(RefreshFooter newFooter) {
        if (footer != null) {
            removeView(footer.getView());
        }
        footer = newFooter;
        if (newFooter != null) {
            addView(newFooter.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            newFooter.setNoMoreData(noMoreData);
        }
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMore) {
        noMoreData = noMore;
        if (footer != null) {
            footer.setNoMoreData(noMore);
        }
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        multiPurposeListener = listener;
        refreshListener = listener;
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0, true);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        return finishRefresh(delayed, true);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        return finishRefresh(0, success);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed, boolean success) {
        postDelayed(() -> {
            if (state != RefreshState.Refreshing) {
                return;
            }
            setState(RefreshState.RefreshFinish);
            int shown = header == null ? 0 : header.onFinish(this, success);
            postDelayed(this::close, shown);
        }, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(0, true, false);
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        return finishLoadMore(delayed, true, false);
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        return finishLoadMore(0, success, false);
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success, boolean noMore) {
        return finishLoadMore(0, success, noMore);
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed, boolean success, boolean noMore) {
        postDelayed(() -> {
            if (state == RefreshState.Loading) {
                setState(RefreshState.LoadFinish);
                int shown = footer == null ? 0 : footer.onFinish(this, success);
                postDelayed(this::close, shown);
            }
            if (noMore) {
                setNoMoreData(true);
            }
        }, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        return finishLoadMore(0, true, true);
    }

    @Override
    public RefreshLayout closeHeaderOrFooter() {
        close();
        return this;
    }

    private void close() {
        setState(RefreshState.None);
        animateSpinner(0);
    }

    @Override
    public boolean autoRefresh() {
        return autoRefresh(0);
    }

    @Override
    public boolean autoRefresh(int delayed) {
        if (state != RefreshState.None || !enableRefresh) {
            return false;
        }
        // The refresh starts straight after the delay, without the pull-down states and header
        // animation that SmartRefreshLayout's auto refresh goes through first.
        postDelayed(() -> {
            if (state == RefreshState.None) {
                startRefresh();
            }
        }, delayed);
        return true;
    }
}
