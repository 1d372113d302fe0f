package com.fentalor.stock.module.quote.market.adapter

import com.fentalor.stock.bean.market.QuoteBean
import format.QuoteFormatter

/** Row texts of the rank lists that QuoteBean does not precompute, read from its quoteInfo. */
val QuoteBean.mStockCode: String get() = quoteInfo?.stock?.code ?: ""
val QuoteBean.mMarket: String get() = quoteInfo?.stock?.market ?: ""
val QuoteBean.capitalText: String get() = QuoteFormatter.formatIssuedShare(quoteInfo)
val QuoteBean.floatShares: String get() = QuoteFormatter.formatFloatShare(quoteInfo)
val QuoteBean.dayHighText: String get() = QuoteFormatter.formatHigh(quoteInfo)
val QuoteBean.dayLowText: String get() = QuoteFormatter.formatLow(quoteInfo)
/** The quote model carries no sector or industry classification for a rank row, so both show "--". */
val QuoteBean.sectorName: String get() = "--"
val QuoteBean.industryName: String get() = "--"
