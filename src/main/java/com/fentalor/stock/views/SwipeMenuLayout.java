/*
 * Builds a swipe-to-reveal row: the first child is laid out at the row's full width and the rest
 * follow it past the right edge. Scrolling the view horizontally between 0 and the menu width
 * slides the menu into sight. While the finger drags, touch handling moves scrollX directly; on
 * release, a Scroller animates it open or shut, and computeScroll applies each step. downX, lastX
 * and dragging are shared by the intercept and touch handlers during one gesture.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A list row whose first child fills the row and whose other children form a menu to its right,
 * shown by swiping the row to the left. A release past half the menu opens it fully, otherwise
 * it closes; a tap while open closes it.
 */
public class SwipeMenuLayout extends ViewGroup {
    /**
     * Animates scrollX for smoothOpen and smoothClose; computeScroll reads it while drawing.
     */
    private final Scroller scroller;
    private final int touchSlop;
    private float downX;
    private float lastX;
    private boolean dragging;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Sums the measured widths of visible menu children, so it is valid only after measuring; it
     * is the largest scrollX allowed.
     */
    private int menuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) width += child.getMeasuredWidth();
        }
        return width;
    }

    /**
     * The row takes the full given width and the content's height; menu children keep their own
     * layout width but are forced to that height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            height = content.getMeasuredHeight();
        }
        int menuHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width), menuHeight);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Places children side by side from x 0, ignoring the row's bounds, so menu children sit past
     * the right edge until scrolled in.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Past the slop, the gesture is taken from the children and the parent is kept
                // from intercepting it.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap on the open row's content closes the menu instead of clicking the content.
                if (getScrollX() > 0 && ev.getX() < getWidth() - getScrollX()) {
                    smoothClose();
                    return true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) dragging = true;
                // A finger moving left raises scrollX by the distance moved, clamped to
                // 0..menuWidth.
                int x = (int) (getScrollX() + lastX - ev.getX());
                scrollTo(Math.max(0, Math.min(x, menuWidth())), 0);
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Example: with a 300px menu, a drag released at scrollX 160 opens (160 > 150); at
                // 140, or with no drag, it closes.
                if (dragging && getScrollX() > menuWidth() / 2) smoothOpen();
                else smoothClose();
                dragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    public void smoothOpen() {
        scroller.startScroll(getScrollX(), 0, menuWidth() - getScrollX(), 0);
        invalidate();
    }

    public void smoothClose() {
        scroller.startScroll(getScrollX(), 0, -getScrollX(), 0);
        invalidate();
    }

    /** Closes the menu at once, e.g. when the row is bound to another item. */
    public void quickClose() {
        // Stopping the Scroller first keeps a running animation from moving the row afterwards.
        scroller.forceFinished(true);
        scrollTo(0, 0);
    }

    /**
     * Each call during drawing scrolls one step and asks for another frame until the Scroller
     * finishes.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }
}
