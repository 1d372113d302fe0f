/*
 * Keeps only DealStaticsStream emissions whose isDataSource() is true; watchDealStatics applies it
 * before reading the statistics.
 */
package com.fentalor.stock.module.quote.stockquote.tickanddeal

import com.yx.quote.domainmodel.stream.DealStaticsStream

import io.reactivex.rxjava3.functions.Predicate

internal object DealStaticsDataFilter : Predicate<DealStaticsStream> {
    override fun test(t: DealStaticsStream): Boolean {
        return t.isDataSource()
    }
}
