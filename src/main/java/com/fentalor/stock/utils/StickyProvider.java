package com.fentalor.stock.utils;

import androidx.recyclerview.widget.RecyclerView;

/** What a sticky-header decoration needs to know of a list's layout. */
public interface StickyProvider extends StickyOrientationHelper {
    /** The layout orientation of the list. */
    int getOrientation(RecyclerView parent);

    /** Whether the list is laid out in reverse. */
    boolean isReverseLayout(RecyclerView parent);
}
