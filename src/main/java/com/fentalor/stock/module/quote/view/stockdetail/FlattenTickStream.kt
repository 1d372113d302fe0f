/*
 * Rx flatMap function that turns one tick stream event into an observable emitting each of its
 * TickData items in list order; a null stream or a null datas list becomes an empty observable
 * that emits nothing.
 */
package com.fentalor.stock.module.quote.view.stockdetail

import com.yx.quote.domainmodel.model.quote.data.TickData
import com.yx.quote.domainmodel.stream.TickStream
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

internal object FlattenTickStream : Function<TickStream, ObservableSource<TickData>> {
    @Throws(Throwable::class)
    override fun apply(t: TickStream): ObservableSource<TickData> = toObservable(t)

    fun toObservable(stream: TickStream?): ObservableSource<TickData> = Observable.fromIterable(
            stream?.datas ?: arrayListOf<TickData>())
}
