/*
 * Passes on only those realtime stream updates whose isDataSource flag is set.
 */
package com.fentalor.stock.module.quote.warrant

import com.yx.quote.domainmodel.stream.RealtimeStream

import io.reactivex.rxjava3.functions.Predicate

internal object DataSourceFilter : Predicate<RealtimeStream> {

    override fun test(t: RealtimeStream) = t.isDataSource
}
