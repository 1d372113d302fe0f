/*
 * Reports a downward pull that ends with the list settled at its top through onPullDown.
 * onScrolled records whether the latest step moved mainly vertically toward the start.
 * onScrollStateChanged fires the callback on idle when item 0 is fully visible and that flag is
 * set.
 */
package com.fentalor.stock.module.quote.stockquote.tickanddeal

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class TickViewPullDownListener : RecyclerView.OnScrollListener() {
    abstract fun onPullDown()

    private var pullDown = false

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        val layoutManager = recyclerView.layoutManager
        if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager is LinearLayoutManager) {
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                if (pullDown) {
                    onPullDown()
                }
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // e.g. dx=2, dy=-10 sets the flag; dx=-12, dy=-10 clears it.
        pullDown = Math.abs(dy) > Math.abs(dx) && dy < 0
    }
}
