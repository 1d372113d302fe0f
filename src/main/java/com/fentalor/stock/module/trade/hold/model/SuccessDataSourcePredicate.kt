/*
 * Rx filter passing a realtime stream only when it reports both success and isDataSource;
 * AssetsModel applies it before HasInfosPredicate.
 */
package com.fentalor.stock.module.trade.hold.model

import com.yx.quote.domainmodel.stream.RealtimeStream
import io.reactivex.rxjava3.functions.Predicate

internal object SuccessDataSourcePredicate :
    Predicate<RealtimeStream> {
    override fun test(stream: RealtimeStream): Boolean = stream.isSuccessed && stream.isDataSource
}
