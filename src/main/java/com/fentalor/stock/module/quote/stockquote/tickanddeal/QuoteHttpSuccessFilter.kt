/*
 * Lets through only QuoteHttpResponse values whose isSuccess is true, whatever the payload type,
 * before any payload checks run.
 */
package com.fentalor.stock.module.quote.stockquote.tickanddeal

import com.yx.quote.conduct.http.api.response.QuoteHttpResponse

import io.reactivex.rxjava3.functions.Predicate

internal object QuoteHttpSuccessFilter : Predicate<QuoteHttpResponse<*>> {
    override fun test(t: QuoteHttpResponse<*>): Boolean {
        return t.isSuccess
    }
}
