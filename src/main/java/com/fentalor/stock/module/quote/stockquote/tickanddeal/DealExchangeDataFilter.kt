/*
 * Passes only DealStaticsExchangeStream emissions whose isDataSource() returns true, so
 * watchDealExchange drops all other emissions.
 */
package com.fentalor.stock.module.quote.stockquote.tickanddeal

import com.yx.quote.domainmodel.stream.DealStaticsExchangeStream

import io.reactivex.rxjava3.functions.Predicate

internal object DealExchangeDataFilter : Predicate<DealStaticsExchangeStream> {
    override fun test(t: DealStaticsExchangeStream): Boolean {
        return t.isDataSource()
    }
}
