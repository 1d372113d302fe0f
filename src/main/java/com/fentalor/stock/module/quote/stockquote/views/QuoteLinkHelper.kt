/*
 * Opens web pages for a stock's market-quote and chip-distribution views. setStock supplies the
 * stock whose market goes into the quotes link, and only a logged-in user reaches the quotes page.
 */
package com.fentalor.stock.module.quote.stockquote.views

import android.view.View
import com.fentalor.stock.module.user.LoginActivity
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.yx.basic.common.HttpDomainPath
import com.yx.basic.common.SingleManager
import com.yx.quote.domainmodel.model.Stock

class QuoteLinkHelper {

    private var stock: Stock? = null

    // 打开市场行情
    fun openMarketQuotes(view: View) {
        if (SingleManager.getUserInfo().isLogin()) {
            // With no stock set, the market query falls back to hk, so a null stock yields a link
            // ending in ?market=hk.
            CommonWebViewActivity.open(view.context, "", "${HttpDomainPath.buildWebUrl("/transaction/marketing/quotes.html#/index")}?market=${stock?.market ?: "hk"}")
        } else {
            LoginActivity.navigator.start(view.context)
        }
    }

    fun setStock(stock: Stock?) {
        this.stock = stock
    }

    //打开筹码分布
    fun openChipDistribution(view: View) {
        CommonWebViewActivity.open(view.context, "", HttpDomainPath.buildWebUrl("/webapp/market/generator.html?key=Chip_Distribution&intel_source=1"))
    }
}
