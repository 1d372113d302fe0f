/*
 * Passes a static-days response only if its data is non-null and its list has entries, so
 * loadStaticDays never publishes a null or empty list.
 */
package com.fentalor.stock.module.quote.stockquote.tickanddeal

import com.yx.quote.conduct.http.api.response.QuoteHttpResponse
import com.yx.quote.conduct.http.api.response.StaticDaysResponse

import io.reactivex.rxjava3.functions.Predicate

internal object StaticDaysNonEmptyFilter : Predicate<QuoteHttpResponse<StaticDaysResponse>> {
    override fun test(t: QuoteHttpResponse<StaticDaysResponse>): Boolean {
        val data = t.data
        return data != null && !data.list.isNullOrEmpty()
    }
}
