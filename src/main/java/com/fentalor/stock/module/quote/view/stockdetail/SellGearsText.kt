/*
 * Picks the sell-side header text for the quote's session: pre-market is checked first, then
 * after-hours, and a null quote or any other session gets the default text.
 */
package com.fentalor.stock.module.quote.view.stockdetail

import com.fentalor.stock.R
import com.fentalor.stock.utils.ResUtils
import com.yx.quote.domainmodel.model.quote.QuoteInfo

object SellGearsText {
    fun getSellGearsText(quoteInfo: QuoteInfo?): String {
        return when {
            quoteInfo?.isSimplePreHours == true -> ResUtils.getStringFromTop(R.string.stall_sell_gears_pre)!!
            quoteInfo?.isSimpleAfterHours == true -> ResUtils.getStringFromTop(R.string.stall_sell_gears_post)!!
            else -> ResUtils.getStringFromTop(R.string.sell_gears)!!
            }
    }
}
