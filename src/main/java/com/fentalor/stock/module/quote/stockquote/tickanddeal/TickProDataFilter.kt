/*
 * Keeps only TickProStream emissions whose isDataSource() is true, before watchTickProStream
 * merges their ticks.
 */
package com.fentalor.stock.module.quote.stockquote.tickanddeal

import com.yx.quote.domainmodel.stream.TickProStream

import io.reactivex.rxjava3.functions.Predicate

internal object TickProDataFilter : Predicate<TickProStream> {
    override fun test(t: TickProStream): Boolean {
        return t.isDataSource()
    }
}
