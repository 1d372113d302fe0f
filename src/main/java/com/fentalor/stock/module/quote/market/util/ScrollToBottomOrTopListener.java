package com.fentalor.stock.module.quote.market.util;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Tells when a list scrolled by the user reaches its bottom (to load the next page) or its top.
 * Subclasses override the callbacks they need; onScrollToBottom and onBottom are both called at
 * the bottom.
 */
public class ScrollToBottomOrTopListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
            onScrollToBottom();
            onBottom();
        } else if (dy < 0 && !recyclerView.canScrollVertically(-1)) {
            onScrollToTop();
        }
    }

    public void onScrollToBottom() {
    }

    public void onBottom() {
    }

    public void onScrollToTop() {
    }
}
