package com.fentalor.stock.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

/**
 * The common style of quote and trade lists: rows refresh in place without the change
 * animation (prices update often), and no over-scroll glow. The other names are the same step.
 */
public final class RecyclerStyler {
    private RecyclerStyler() {
    }

    public static void applyStyle(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public static void apply(RecyclerView recyclerView) {
        applyStyle(recyclerView);
    }

    public static void setStyle(RecyclerView recyclerView) {
        applyStyle(recyclerView);
    }

    public static void setup(RecyclerView recyclerView) {
        applyStyle(recyclerView);
    }

    public static void style(RecyclerView recyclerView) {
        applyStyle(recyclerView);
    }

    /** The style for horizontally scrolling lists, whose rows must not be recycled mid-drag. */
    public static void setupHvsStyle(RecyclerView recyclerView) {
        applyStyle(recyclerView);
        if (recyclerView != null) {
            recyclerView.setItemViewCacheSize(20);
        }
    }
}
