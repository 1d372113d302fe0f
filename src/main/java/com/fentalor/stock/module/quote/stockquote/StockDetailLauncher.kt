package com.fentalor.stock.module.quote.stockquote

import android.content.Context
import com.yx.quote.domainmodel.model.secu.SecuID

/**
 * Opens the stock detail screen for one stock or a list of stock ids (market + code) to page
 * through.
 */
object StockDetailLauncher {
    @JvmStatic
    fun start(context: Context, market: String?, code: String?) =
        StockDetailActivity.startActivity(context, market.orEmpty(), code.orEmpty())

    @JvmStatic
    fun startWithMarketCode(context: Context, market: String?, code: String?) = start(context, market, code)

    @JvmStatic
    fun startWithSecuId(context: Context, secuId: SecuID?) = StockDetailActivity.startActivity(context, secuId)

    @JvmStatic
    fun startWithStockList(context: Context, ids: List<String?>, index: Int) =
        StockDetailActivity.startActivity(context, ids.mapTo(ArrayList(ids.size)) { it.orEmpty() }, index)

    @JvmStatic
    fun launch(context: Context, ids: List<String?>, index: Int) = startWithStockList(context, ids, index)
}
