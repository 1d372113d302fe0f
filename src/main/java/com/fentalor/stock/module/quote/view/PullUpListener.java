package com.fentalor.stock.module.quote.view;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Calls onPullUp when a list scrolled down reaches its end. */
public abstract class PullUpListener extends RecyclerView.OnScrollListener {
    public abstract void onPullUp();

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
            onPullUp();
        }
    }
}
