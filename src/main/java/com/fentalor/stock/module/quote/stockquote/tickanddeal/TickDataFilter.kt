/*
 * Keeps only TickStream emissions whose isDataSource() is true, before watchTickStream merges
 * their ticks.
 */
package com.fentalor.stock.module.quote.stockquote.tickanddeal

import com.yx.quote.domainmodel.stream.TickStream

import io.reactivex.rxjava3.functions.Predicate

internal object TickDataFilter : Predicate<TickStream> {
    override fun test(t: TickStream): Boolean {
        return t.isDataSource()
    }
}
