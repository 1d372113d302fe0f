/*
 * Lets through only option chain updates whose isDataSource flag is set. watchVisibleRange applies
 * it before the success filter.
 */
package com.fentalor.stock.module.option.fragment

import com.yx.quote.domainmodel.stream.OptionChainStream
import io.reactivex.rxjava3.functions.Predicate

internal object StreamDataSourceFilter : Predicate<OptionChainStream> {

    @JvmStatic
    fun acceptDataSource(stream: OptionChainStream): Boolean {
        return stream.isDataSource
    }

    override fun test(t: OptionChainStream): Boolean {
        return acceptDataSource(t);
    }

}
