/*
 * Holds the market and symbol that identify a stock.
 */
package com.fentalor.stock.module.trade.api.response

import androidx.annotation.Keep

@Keep
data class VADerivativeResponse(
    //市场
    val market: String,
    //股票标识
    val symbol: String,
)
