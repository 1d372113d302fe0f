/*
 * Passes RealtimeStream emissions only when isSuccessed is true; watchRealtime applies it after
 * the data-source check.
 */
package com.fentalor.stock.module.quote.stockquote.tickanddeal

import com.yx.quote.domainmodel.stream.RealtimeStream

import io.reactivex.rxjava3.functions.Predicate

internal object RealtimeSuccessFilter : Predicate<RealtimeStream> {
    override fun test(t: RealtimeStream): Boolean {
        return t.isSuccessed
    }
}
