/*
 * Drops option chain updates whose isSuccessed flag is false, so watchVisibleRange hands only
 * successful updates to its observer.
 */
package com.fentalor.stock.module.option.fragment

import com.yx.quote.domainmodel.stream.OptionChainStream
import io.reactivex.rxjava3.functions.Predicate

internal object StreamSuccessFilter : Predicate<OptionChainStream> {

    @JvmStatic
    fun acceptSuccessful(stream: OptionChainStream): Boolean {
        return stream.isSuccessed
    }

    override fun test(t: OptionChainStream): Boolean {
        return acceptSuccessful(t);
    }

}
