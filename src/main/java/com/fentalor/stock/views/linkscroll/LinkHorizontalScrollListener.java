/*
 * Callbacks for a horizontal scroll view: when scrolling starts, each new scrollX, and when it
 * goes idle.
 */
package com.fentalor.stock.views.linkscroll;

public interface LinkHorizontalScrollListener {
    void onScrollStart(LinkHorizontalScrollView scrollView);
    void onScrolled(LinkHorizontalScrollView scrollView, int scrollX);
    void onScrollIdle();
}
