/*
 * Forwards a chart crosshair index, which may be null, to the stock chart of the fragment's
 * portrait layouts, and does nothing when the layouts or the chart view are absent.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment

import kotlin.jvm.internal.Lambda

internal class CrossIndexUpdater(private val fragment: StockQuoteFragment) :
    Lambda<Unit>(1), Function1<Int?, Unit> {
    override fun invoke(integer: Int?) {
        val portLayouts: StockQuotePortViews? = StockQuoteFragment.getPortLayouts(fragment)
        if (portLayouts != null) portLayouts.stockChartView?.setCrossIndex(integer)
    }
}
