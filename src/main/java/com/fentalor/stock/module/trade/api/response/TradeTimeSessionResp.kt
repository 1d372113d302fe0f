/*
 * Holds a market's current time, event label, grey-market flag and next event timestamp.
 */
package com.fentalor.stock.module.trade.api.response

import androidx.annotation.Keep

@Keep
data class TradeTimeSessionResp(
    val currentTime: Long,
    val eventLabel: String,
    val greyMarketFlag: String,
    val market: String,
    val nextEventTimestamp: Long
)
