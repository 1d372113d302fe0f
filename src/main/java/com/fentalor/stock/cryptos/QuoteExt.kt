package com.fentalor.stock.cryptos

import com.yx.quote.domainmodel.model.Stock

/** Market status of the US pre-market session (same code as the simple quote's session). */
const val MARKET_STATUS_PRE_HOURS = 1

/** True when a US market is in its pre-market session. */
fun isSimplePreHours(market: String?, marketStatus: Int?): Boolean =
    Stock.isUSStock(market) && marketStatus == MARKET_STATUS_PRE_HOURS
