/*
 * Maps the market code of the first hot stock to a drawable: "us", "sh" and "sz" have their own
 * icons, and any other code gets the HK icon.
 */
package com.fentalor.stock.module.quote.optional.views

import com.fentalor.stock.R
import com.yx.basic.model.optstock.api.response.OptHotStockResponse

fun OptHotStockResponse.getMarketIcon(): Int {
    return when ((hotStocks[0] as OptHotStockResponse.HotStocksBean).market) {
        "us" -> R.drawable.ic_us
        "sh" -> R.drawable.ic_sh
        "sz" -> R.drawable.ic_sz
        else -> R.drawable.ic_hk
    }
}
