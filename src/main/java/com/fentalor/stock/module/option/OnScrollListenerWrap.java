package com.fentalor.stock.module.option;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A scroll listener of the option chain lists that reports which rows are visible: once the list
 * settles (or is laid out), and only when the visible range differs from the last one reported.
 */
public abstract class OnScrollListenerWrap extends RecyclerView.OnScrollListener {

    private int lastFirst = -1;
    private int lastLast = -1;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            report(recyclerView);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            report(recyclerView);
        }
    }

    private void report(RecyclerView recyclerView) {
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = manager.findFirstVisibleItemPosition();
        int last = manager.findLastVisibleItemPosition();
        if (first < 0 || (first == lastFirst && last == lastLast)) {
            return;
        }
        lastFirst = first;
        lastLast = last;
        onScrolled(first, last);
    }

    /** The visible rows are now first..last (adapter positions). */
    public void onScrolled(int first, int last) {
        onVisibleRangeChanged(first, last);
    }

    /** Called by onScrolled(first, last) unless a subclass replaces it. */
    public void onVisibleRangeChanged(int first, int last) {
    }
}
