/*
 * Contract for reading and pushing per-column horizontal scroll offsets and their limits.
 */
package com.fentalor.stock.views.svscroll;

public interface ScrollOffsetHandler {

    int[] getScrollXOffset();

    int[] getScrollXOffsetMax();

    void setScrollXOffset(int[] offset);
}
