/*
 * A scroll listener for a horizontal RecyclerView. Each time the list comes to rest, it rounds the
 * first visible position to a multiple of three and smoothly scrolls there if the list is not
 * already aligned. It then passes the page number to the callback, but only when that number
 * differs from the last one passed. Nothing is reported until attach or attachTo has added the
 * listener, and both the callback and the last page are kept per instance.
 */
package com.fentalor.stock.module.quote.market.util;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yx.basic.common.callback.OnCommonCallback;

/**
 * Pages the market pages' horizontal index list by three cards: when a fling or drag settles, the
 * list snaps to the nearest page and the page index is reported if it changed.
 */
public class MarketTopPageSnapHelper extends RecyclerView.OnScrollListener {
    private static final int PAGE_SIZE = 3;

    private OnCommonCallback<Integer> callback;
    /**
     * Starts at -1 so the first idle state always reports. A computed page is never negative,
     * because first is at least 0.
     */
    private int currentPage = -1;

    public void attach(RecyclerView recyclerView, OnCommonCallback<Integer> callback) {
        this.callback = callback;
        recyclerView.addOnScrollListener(this);
    }

    public void attachTo(RecyclerView recyclerView, OnCommonCallback<Integer> callback) {
        attach(recyclerView, callback);
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = manager.findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) {
            return;
        }
        // Rounds to the nearest page. PAGE_SIZE / 2 is 1, so a first position of 0–1 gives page 0,
        // 2–4 gives page 1, and 5–7 gives page 2.
        int page = (first + PAGE_SIZE / 2) / PAGE_SIZE;
        // Once the last item is fully visible, the page holding it wins over rounding. For
        // example, 8 items give (8 - 1) / 3 = 2.
        if (manager.findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1) {
            page = (manager.getItemCount() - 1) / PAGE_SIZE;
        }
        int target = page * PAGE_SIZE;
        if (first != target || manager.findFirstCompletelyVisibleItemPosition() != target) {
            // Going forward aims at the target page's last card, capped at the last item, so the
            // whole page comes on screen. Going back aims at its first card.
            recyclerView.smoothScrollToPosition(target > first ? Math.min(target + PAGE_SIZE - 1, manager.getItemCount() - 1) : target);
        }
        // The smooth scroll ends in another idle state that yields the same page, so this check
        // keeps it from being reported twice.
        if (page != currentPage) {
            currentPage = page;
            if (callback != null) {
                callback.onCalled(page);
            }
        }
    }
}
