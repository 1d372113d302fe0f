/*
 * Connects a dots indicator to a paging view through three subclass hooks: attach gets the
 * adapter, registers a page listener that posts a refresh, gives the indicator a pager, then
 * refreshes once.
 */
package app.indicator

import com.fentalor.stock.banner.indicator.BaseDotsIndicator

abstract class DotsIndicatorBinder {
    fun attach(
        baseDotsIndicator: BaseDotsIndicator,
        view: Any?
    ) {
        // A null adapter stops attach before any listener or pager is set.
        val adapter = getAdapter(view) ?: run {
            throw IllegalStateException("Please set an adapter to the view pager (1 or 2) or the recycler before initializing the dots indicator")
        }
        bindPageListener(view, adapter) {
            baseDotsIndicator.post { baseDotsIndicator.refreshDots() }
        }
        baseDotsIndicator.setPager(getPager(view, adapter))
        baseDotsIndicator.refreshDots()
    }

    abstract fun getPager(view: Any?, adapter: Any): BaseDotsIndicator.Pager
    abstract fun bindPageListener(view: Any?, adapter: Any, refresh: () -> (Unit))
    abstract fun getAdapter(view: Any?): Any?
}
