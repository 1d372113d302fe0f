package com.fentalor.stock.views.hvscroll;

/** The long-click handling listeners fall back on: a long click is not handled by default. */
public final class ItemClickHelper {
    private ItemClickHelper() {
    }

    public static boolean onItemLongClick(ItemClickListener listener, int position) {
        return false;
    }

    public static boolean handleLongClick(ItemClickListener listener, int position) {
        return onItemLongClick(listener, position);
    }
}
