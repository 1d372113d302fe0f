package com.fentalor.stock.utils;

import androidx.recyclerview.widget.RecyclerView;

/** What a sticky-header decoration reads of a list's layout: its orientation and whether it is reversed. */
public interface StickyOrientationHelper {
    /** The layout orientation of the list. */
    int getOrientation(RecyclerView parent);

    /** Whether the list is laid out in reverse. */
    boolean isReverseLayout(RecyclerView parent);
}
