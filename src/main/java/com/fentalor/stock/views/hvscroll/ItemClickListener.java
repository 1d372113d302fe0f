package com.fentalor.stock.views.hvscroll;

/** Clicks on the rows of a horizontally scrolling list; true when the click was handled. */
public interface ItemClickListener {
    boolean onItemClick(int position);

    default boolean onItemLongClick(int position) {
        return false;
    }
}
