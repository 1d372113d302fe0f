/*
 * Turns touch events and scroll callbacks into a three-value scroll state, and passes state
 * changes and offset changes to one listener. Down or move sets touch-scroll, up or cancel sets
 * fling, and the shared idleCheck runnable later sets idle. onScrollChanged reposts that runnable
 * while no finger is down, so idle comes only after scrolling has paused for IDLE_DELAY.
 */
package com.fentalor.stock.module.quote.stockquote.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/**
 * A NestedScrollView that reports its scrolls (and whether a finger drives them) and its scroll
 * state: 1 while touched, 2 while flinging, 0 (idle) once it has stopped.
 */
public class ObservableScrollView extends NestedScrollView {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_TOUCH_SCROLL = 1;
    public static final int SCROLL_STATE_FLING = 2;
    /**
     * Milliseconds without a scroll change, after the finger lifts, before the state falls back to
     * idle.
     */
    private static final long IDLE_DELAY = 80L;

    /** Scroll events; implement the ones needed. */
    public interface OnScrollListener {
        default void onScrollStateChanged(ObservableScrollView view, int scrollState) {
        }

        default void onScrollChange(ObservableScrollView view, boolean touch, int x, int y, int oldX, int oldY) {
        }
    }

    /** The same scroll events, with the change named onScrollChanged. */
    public interface ScrollListener extends OnScrollListener {
        void onScrollChanged(ObservableScrollView view, boolean fromUser, int x, int y, int oldX, int oldY);

        @Override
        default void onScrollChange(ObservableScrollView view, boolean touch, int x, int y, int oldX, int oldY) {
            onScrollChanged(view, touch, x, y, oldX, oldY);
        }
    }

    private OnScrollListener listener;
    private boolean touching;
    private int scrollState = SCROLL_STATE_IDLE;
    private final Runnable idleCheck = () -> setScrollState(SCROLL_STATE_IDLE);

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    private void setScrollState(int state) {
        // Repeated states are dropped, so each move event does not notify the listener again.
        if (scrollState == state) return;
        scrollState = state;
        if (listener != null) listener.onScrollStateChanged(this, state);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touching = true;
                // Cancels an idle check left from an earlier fling, so the state can't drop to
                // idle under the finger.
                removeCallbacks(idleCheck);
                setScrollState(SCROLL_STATE_TOUCH_SCROLL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // Every lift sets fling, even when nothing flings; if no scroll follows, the
                // posted check sets idle 80 ms later.
                setScrollState(SCROLL_STATE_FLING);
                postDelayed(idleCheck, IDLE_DELAY);
                break;
            default:
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (listener != null) listener.onScrollChange(this, touching, x, y, oldX, oldY);
        if (!touching) {
            // Removing before posting keeps one pending check; with fling frames at 0, 16 and 32
            // ms, idle comes at 112 ms.
            removeCallbacks(idleCheck);
            postDelayed(idleCheck, IDLE_DELAY);
        }
    }
}
