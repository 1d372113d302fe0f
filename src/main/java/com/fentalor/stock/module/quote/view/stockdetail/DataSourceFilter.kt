/*
 * Rx predicate that lets a tick stream event through only when its isDataSource flag is true; a
 * null stream yields false.
 */
package com.fentalor.stock.module.quote.view.stockdetail

import com.yx.quote.domainmodel.stream.TickStream
import io.reactivex.rxjava3.functions.Predicate

internal object DataSourceFilter : Predicate<TickStream> {
    @Throws(Throwable::class)
    override fun test(t: TickStream): Boolean = isDataStream(t)

    fun isDataStream(stream: TickStream?): Boolean {
        return stream?.isDataSource ?: false
    }
}
