/*
 * Kotlin object that gives Java callers static access to holding helpers. Each method forwards its
 * argument to the same-named extension function, or returns the same-named value, and passes the
 * result back unchanged. The object keeps no state of its own.
 */
package trade.asset

import com.fentalor.stock.module.trade.api.response.AccountAssetsResponse
import com.fentalor.stock.module.trade.api.response.AssetsResponse
import com.fentalor.stock.module.trade.api.response.HoldInfo
import com.yx.quote.domainmodel.model.quote.QuoteInfo

/** The holding helpers of HoldAssetUtils.kt under one name. */
object HoldAssetUtils {
    @JvmStatic
    fun getOptionCardTypes(): Array<Int> = optionCardTypes

    /** Drops empty holdings and marks each holding's card type from the account market. */
    @JvmStatic
    fun setAppCardTypeFromMarket(response: AccountAssetsResponse) = response.filterHoldInfos()

    @JvmStatic
    fun filterHoldAssets(response: AssetsResponse) = response.filterHoldAssets()

    @JvmStatic
    fun updateHoldInfoWithQuote(holdInfo: HoldInfo, quoteInfo: QuoteInfo) = holdInfo.updateHoldInfoWithQuote(quoteInfo)

    @JvmStatic
    fun calculateTodayProfit(holdInfo: HoldInfo) = holdInfo.calculateTodayProfit()

    @JvmStatic
    fun calculateTotalMarketValues(response: AccountAssetsResponse) = response.calculateTotalMarketValues()

    @JvmStatic
    fun calculateHoldingTotals(response: AssetsResponse) = response.calculateHoldingTotals()

    @JvmStatic
    fun calculateAssetPercent(response: AssetsResponse) = response.calculateAssetPercent()

    @JvmStatic
    fun calculateLoanAmounts(response: AssetsResponse) = response.calculateLoanAmounts()
}
