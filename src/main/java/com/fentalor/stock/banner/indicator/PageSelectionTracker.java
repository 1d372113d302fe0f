/*
 * Turns a pager's scroll position into the pair of adjacent pages it lies between and the fraction
 * of the way from one to the other, and passes that to updateOffset on each call. The last pair is
 * kept in two fields. When the pair moves, pages that dropped out of it are passed to updateItem.
 * Subclasses supply the page count and both hooks, and onPageScrolled is the only entry point.
 */
package com.fentalor.stock.banner.indicator;

import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import java.util.Iterator;

import kotlin.collections.IntIterator;

public abstract class PageSelectionTracker {


    /**
     * Both fields at -1 mean no pair has been seen yet, so the first call only records its pair.
     */
    private int lastStartIndex = -1;
    private int lastEndIndex = -1;


    public final void onPageScrolled(int position, float positionOffset) {
        float scrollTarget = ((float) position) + positionOffset;
        float lastIndex = this.getPageCount() - 1;
        boolean isScrollToLast = scrollTarget == lastIndex;
        if (isScrollToLast) {
            // An exact landing on the last page would give start = last with no end page, so the
            // value is nudged down. With 5 pages, 4.0 becomes 3.9999, giving start 3, end 4 and an
            // offset of about 1.
            scrollTarget -= 1e-4f;
        }

        int startIndex = (int) scrollTarget;
        int endIndex = startIndex + 1;

        // The call is dropped when no pair fits, such as a page count under two or a negative
        // position.
        if (endIndex > lastIndex || startIndex < 0) {
            return;
        }

        float offset = scrollTarget % 1f;
        this.updateOffset(startIndex, endIndex, offset);

        if (this.lastStartIndex != -1) {
            if (startIndex > this.lastStartIndex) {
                // Moving forward, for example from start 1 to start 3, refreshes pages 1 and 2,
                // which the new pair left behind.
                Iterator startIterator = RangesKt.until(this.lastStartIndex,
                        startIndex).iterator();

                while (startIterator.hasNext()) {
                    int index = ((IntIterator) startIterator).nextInt();
                    this.updateItem(index);
                }
            }

            if (endIndex < this.lastEndIndex) {
                this.updateItem(this.lastEndIndex);
                // Moving back, for example from end 4 to end 2, refreshes pages 3 and 4, and page
                // 4 is also passed by the line above.
                Iterator endIterator = new IntRange(endIndex + 1, this.lastEndIndex).iterator();

                while (endIterator.hasNext()) {
                    int index = ((IntIterator) endIterator).nextInt();
                    this.updateItem(index);
                }
            }
        }

        this.lastStartIndex = startIndex;
        this.lastEndIndex = endIndex;
    }

    public abstract int getPageCount();

    public abstract void updateItem(int index);

    public abstract void updateOffset(int startIndex, int endIndex, float offset);
}
