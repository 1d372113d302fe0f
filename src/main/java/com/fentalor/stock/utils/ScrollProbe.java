/*
 * Contract for reporting a RecyclerView's scroll offset and whether it can scroll.
 */
package com.fentalor.stock.utils;

import androidx.recyclerview.widget.RecyclerView;

public interface ScrollProbe {

    int getOffset(RecyclerView parent);

    boolean canScroll(RecyclerView parent);
}
