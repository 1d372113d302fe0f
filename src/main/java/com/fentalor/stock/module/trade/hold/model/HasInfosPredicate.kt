/*
 * Rx filter passing a realtime stream only when its infos list is non-null, so subscribers can
 * iterate it directly.
 */
package com.fentalor.stock.module.trade.hold.model

import com.yx.quote.domainmodel.stream.RealtimeStream
import io.reactivex.rxjava3.functions.Predicate

internal object HasInfosPredicate :
    Predicate<RealtimeStream> {
    override fun test(stream: RealtimeStream): Boolean = stream.infos != null
}
