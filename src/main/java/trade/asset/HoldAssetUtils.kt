/*
 * Prepares an asset response for display. It drops cards, holdings and asset kinds according to
 * feature switches, account type and zero positions, then recomputes each holding's price, market
 * value and profit from a live quote. Those per-holding figures are then rolled up into card,
 * account and asset-kind totals. Every function mutates the response objects in place and writes
 * its results into fields ending in Local or Raw. Later steps read what earlier ones wrote:
 * calculateTodayProfit uses marketValueRaw, preMarketValueLocal and holdingBalance from
 * updateHoldInfoWithQuote, and the card totals sum todayProfitLocal. calculateAssetPercent and
 * calculateLoanAmounts read totalData values set by calculateHoldingTotals, so calling them out of
 * order yields stale figures.
 */
package trade.asset

import app.lorrerel.QuoteTextHelper
import com.fentalor.stock.module.trade.api.response.AccountAssetsResponse
import com.fentalor.stock.module.trade.api.response.AssetsResponse
import com.fentalor.stock.module.trade.api.response.HoldInfo
import com.fentalor.stock.utils.TradeStockUtil
import com.fentalor.stock.utils.removeIfMatches
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.model.optstock.utils.StockUtils
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import config.AssetDisplayConfig
import feature.FeatureSwitch
import mod.NumberFormatUtil
import mod.QuoteValues
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.abs

/**
 * Card types handled specially throughout: their holdings hide OP and keep the backend market
 * value, their card totals use the backend totalHoldingBalance and asset, and their holdings
 * convert by their own currency rather than by market.
 */
val optionCardTypes = arrayOf(60, 61, 41, 999, 62)

// 直接使用后端 exchangeValue 的资产种类
val assetKindCodes = arrayOf(5, 6, 8, 7, 9)

/**
 * 过滤不支持或不显示的持仓卡片和资产种类
 */
fun AssetsResponse.filterHoldAssets() {
    // 删除不支持的卡片类型
    this.holdAssetRespVOS?.removeIfMatches { !SingleManager.getFeatureStrategy().isSupportAppCardType(it.appCardType) }

    // Zero positions are removed before the card type is copied, so only surviving holdings are
    // tagged.
    this.holdAssetRespVOS?.forEach { holdAssetRespVO ->
        //删除当前0持仓
        if (FeatureSwitch.isEnabled(Feature.HIDE_ZEROPOSITION)) {
            // A holding counts as empty only when both amounts are zero or null; current 0 with
            // enable 100 is kept.
            holdAssetRespVO.holdInfos?.removeIfMatches { (it.currentAmount ?: 0.0) == 0.0 && (it.enableAmount ?: 0.0) == 0.0 }
        }
        holdAssetRespVO.holdInfos?.forEach {
            // Copies the parent card type onto each holding so code that sees only a holding can
            // tell which card it belongs to.
            it.appCardTypeLocal = holdAssetRespVO.appCardType
        }
    }
    // 特殊卡片：不显示OP，市值取原值
    this.holdAssetRespVOS?.filter { optionCardTypes.contains(it.appCardType) }?.forEach { holdAssetRespVO ->
        holdAssetRespVO.holdInfos?.forEach { holdInfo ->
            holdInfo.canShowOPLocal = false
            // marketValueRaw mirrors the backend value here, so calculateTodayProfit works from it
            // unconverted for these cards.
            holdInfo.marketValueRaw = holdInfo.marketValue
            holdInfo.absMarketValueLocal = abs(holdInfo.marketValue ?: 0.0)
        }
    }
    // 删除无持仓的 41/999 卡片及对应资产种类
    this.holdAssetRespVOS?.filter { arrayOf(41, 999).contains(it.appCardType) }?.forEach {
        // filter returns a separate list, so removing from holdAssetRespVOS inside this loop does
        // not disturb the iteration.
        val holdList = it.holdInfos
        if (holdList.isNullOrEmpty()) {
            // An empty card 41 also removes asset kind 8, and an empty card 999 removes asset kind
            // 7.
            val code = when (it.appCardType) {
                41 -> 8
                999 -> 7
                else -> -1
            }
            this.holdAssetRespVOS?.removeIfMatches { holdAssetRespVO -> holdAssetRespVO.appCardType == it.appCardType }
            this.assetKindDetailList?.removeIfMatches { assetKindDetailList -> assetKindDetailList.assetKind == code }
        }
    }
    // 按账户类型删除卡片
    if (SingleManager.getUserInfo().currentIsHKDailyMarginAccount()) {
            // A HK daily margin account keeps only card 30, US daily margin or short accounts keep
            // only card 10, and a US option account keeps only card 11.
            this.holdAssetRespVOS?.removeIfMatches { it.appCardType != 30 }
    } else if (SingleManager.getUserInfo().currentIsUSDailyMarginAccount() || SingleManager.getUserInfo().currentIsUSShortAccount()) {
            this.holdAssetRespVOS?.removeIfMatches { it.appCardType != 10 }
    } else if (SingleManager.getUserInfo().currentIsUSOptionAccount()){
            this.holdAssetRespVOS?.removeIfMatches { it.appCardType != 11 }
    } else {
        if (!FeatureSwitch.isEnabled(Feature.OPTION_ACCOUNT_OPEN)) {
            this.holdAssetRespVOS?.removeIfMatches { it.appCardType == 11 }
        }
        // Counted after zero positions were removed, so a card 62 whose holdings were all zero is
        // treated as empty and dropped.
        val size = this.holdAssetRespVOS?.find { it.appCardType == 62 }?.holdInfos?.size ?: 0
        if (!FeatureSwitch.isAnyEnabled(Feature.STRUCTURED_PRODUCTS, Feature.ACCOUNT_ADDACCT_FCN) || size == 0) {
            this.holdAssetRespVOS?.removeIfMatches { it.appCardType == 62 }
        }
    }
    // 过滤资产种类
    this.assetKindDetailList = this.assetKindDetailList?.filter {
        // Branches are tested top-down, so kind 2 is kept only for HKD, USD or CNY, each behind
        // its own switch. For example, a kind 2 entry in another currency reaches else and is
        // removed.
        when {
            "HKD".equals(it.currency, true) && it.assetKind == 2 -> {
                FeatureSwitch.isEnabled(Feature.TRADE_ACCOUNT_HK)
            }
            "USD".equals(it.currency, true) && it.assetKind == 2 -> {
                FeatureSwitch.isEnabled(Feature.TRADE_ACCOUNT_US)
            }
            "CNY".equals(it.currency, true) && it.assetKind == 2 -> {
                FeatureSwitch.isEnabled(Feature.TRADE_ACCOUNT_CN)
            }
            "USD".equals(it.currency, true) && it.assetKind == 3 -> {
                FeatureSwitch.isEnabled(Feature.OPTION_ACCOUNT_OPEN)
            }
            it.assetKind == 4 -> {
                FeatureSwitch.isAnyEnabled(Feature.TRADE_ACCOUNT_OSL)
            }
            it.assetKind == 41 -> {
                FeatureSwitch.isEnabled(Feature.TRADE_ACCOUNT_HASHKEY)
            }
            it.assetKind == 1 -> {
                // A null or unparseable assetLocal makes the comparison null, which is not 0, so
                // the entry is kept; only a parsed zero drops kind 1.
                it.assetLocal?.toBigDecimalOrNull()?.compareTo(BigDecimal.ZERO) != 0
            }
            it.assetKind == 5-> {
                FeatureSwitch.isEnabled(Feature.TRADE_ACCOUNT_OF)
            }
            it.assetKind == 6-> {
                FeatureSwitch.isEnabled(Feature.TRADE_ACCOUNT_BONDS)
            }
            // Kinds 8 and 7 pass here because their empty cards already removed them above.
            arrayOf(8, 7).contains(it.assetKind) -> {
                true
            }
            it.assetKind == 9 -> {
                // Re-reads card 62 after the account filtering, so kind 9 survives only if that
                // card is still present with holdings; margin and option accounts always lose it.
                val size = this.holdAssetRespVOS?.find { it.appCardType == 62 }?.holdInfos?.size ?: 0
                FeatureSwitch.isAnyEnabled(Feature.STRUCTURED_PRODUCTS, Feature.ACCOUNT_ADDACCT_FCN) && size > 0
            }
            else -> false
        }
    }?.toMutableList()

}

/**
 * 删除0持仓并根据市场标记持仓的卡片类型
 */
fun AccountAssetsResponse.filterHoldInfos() {
    if (FeatureSwitch.isEnabled(Feature.HIDE_ZEROPOSITION)) {
        // Same empty-position rule as for the card holdings: both amounts zero or null.
        this.holdInfos?.removeIfMatches { (it.currentAmount ?: 0.0) == 0.0 && (it.enableAmount ?: 0.0) == 0.0 }
    }
    this.holdInfos?.forEach {
        // Maps the response's market to a card type for every holding; an unknown or null market
        // falls back to 30.
        it.appCardTypeLocal = when (this.marketLocal) {
            "hk" -> 30
            "us" -> 10
            "usoption" -> 11
            "hs", "sh", "sz" -> 40
            "cryptoosl" -> 50
            "cryptohash" -> 51
            else -> 30
        }
    }
}

/**
 * 根据行情计算持仓的现价、市值、持仓盈亏等
 */
fun HoldInfo.updateHoldInfoWithQuote(quoteInfo: QuoteInfo) {
    //汇率，需×汇率
    val exchangeRate = if ("hk".equals(this.market, true)
        && !"HKD".equals(this.currency, true)) {
        // Only hk-market holdings in a non-HKD currency are converted to HKD. For example, if the
        // rate were 7.8, marketValue becomes marketValueRaw × 7.8.
        BigDecimal.valueOf(AssetsResponse.exchangeRate(this.currency, "HKD"))
    } else BigDecimal.ONE

    //合约乘数，price*amount*multiplier
    val multiplier = if ("usoption".equals(this.market, true))
        // Only usoption holdings apply their own multiplier, with 1.0 used when it is absent;
        // every other market uses 1.
        BigDecimal(this.multiplier ?: "1.0") else BigDecimal.ONE

    //需要更新名字
    if (!quoteInfo.stock.name.isNullOrEmpty()) {
        // The name is replaced only when the quote carries a non-empty name.
        this.symbolName = QuoteTextHelper.getStockName(quoteInfo)
    }

    // Price priority: crypto with a non-zero quote uses the crypto quote, the HK trading state
    // uses costPrice, and any other non-zero quote is formatted to 3 decimals. When none applies,
    // the backend latestPrice stays.
    if (StockUtils.isCryptosMarket(this.market)
        && !NumberFormatUtil.isZero(QuoteValues.getNowPrice(quoteInfo))) {
        // 加密货币使用加密行情现价
        this.latestPrice = quoteInfo.cryptos_quote_data.now
    } else if (quoteInfo.isHkStockTrading()) {
        // 港股特定交易状态下，现价显示成本价
        this.latestPrice = this.costPrice?.toString() ?: "0.0"
    } else if (!NumberFormatUtil.isZero(QuoteValues.getNowPrice(quoteInfo))) {
        // 其他情况使用现价
        this.latestPrice = NumberFormatUtil.formatScaled(QuoteValues.getNowPrice(quoteInfo) ?: 0.0, 3)
    }

    //计算市值，marketValue 按汇率换算
    if (this.latestPrice.isNullOrEmpty().not()
        && this.latestPrice?.toDoubleOrNull() != 0.0 && this.currentAmount != null) {
        // Raw value = price × amount × multiplier, e.g. 2.5 × 4 × 100 = 1000. It is computed only
        // for a non-empty, non-zero price and a present amount; otherwise the earlier values
        // remain.
        this.marketValueRaw = BigDecimal(this.latestPrice!!)
            .multiply(BigDecimal.valueOf(this.currentAmount!!))
            .multiply(multiplier).toDouble()
        this.marketValue = BigDecimal(this.marketValueRaw!!)
            .multiply(exchangeRate).toDouble()
        this.absMarketValueLocal = abs(this.marketValue ?: 0.0)
    }

    //有昨日持仓数量时，计算昨日市值
    if (!NumberFormatUtil.isZero(this.preAmount)) {
        // Selects yesterday's reference price; when none is available, preMarketValueLocal is left
        // unchanged.
        val priceCached: Number? = when {
            // 美股：盘前使用现价，否则使用昨收
            "us".equals(this.market, true)-> {
                // US holdings use the current price during simple pre-hours when it is non-zero,
                // else the previous close; the HK branch below is never reached for them.
                if (quoteInfo.isSimplePreHours && !NumberFormatUtil.isZero(quoteInfo.quote_data?.now)) {
                    quoteInfo.quote_data?.now!!
                } else if (!NumberFormatUtil.isZero(QuoteValues.getPrevClose(quoteInfo))) {
                    QuoteValues.getPrevClose(quoteInfo)!!
                } else null
            }
            // 港股特定交易状态下，使用成本价
            quoteInfo.isHkStockTrading()-> {
                this.costPrice
            }
            // 其他情况使用昨收
            !NumberFormatUtil.isZero(QuoteValues.getPrevClose(quoteInfo))-> {
                QuoteValues.getPrevClose(quoteInfo)!!
            }
            else ->null
        }
        //计算昨日市值
        priceCached?.let {
            // Not multiplied by the exchange rate, so it stays in the same unit as marketValueRaw,
            // which calculateTodayProfit subtracts it from.
            this.preMarketValueLocal = BigDecimal.valueOf(it.toDouble())
                .multiply(BigDecimal.valueOf(this.preAmount!!))
                .multiply(multiplier).toDouble()
        }
    }

    //计算持仓盈亏
    val currentValue = this.latestPrice
    // Example: price 12, cost 10, amount 100, multiplier 1 and clearProfit "50" give 2 × 100 + 50
    // = 250. When skipped, the backend holdingBalance is kept.
    if (currentValue.isNullOrEmpty().not()
        && currentValue?.toDoubleOrNull() != 0.0 && this.currentAmount != null && this.costPrice != null) {
        // (现价-每股成本) * 数量 * 乘数 + 清仓盈亏
        val positionProfitLoss = BigDecimal(currentValue!!)
            .subtract(BigDecimal.valueOf(this.costPrice!!))
            .multiply(BigDecimal.valueOf(this.currentAmount!!))
            .multiply(multiplier)
            .add(BigDecimal(this.clearProfit ?: "0"))

        this.holdingBalance = positionProfitLoss.toDouble()
        // The same HKD conversion as market value; calculateHoldingTotals sums this field per
        // card.
        this.holdingBalanceExchangeLocal = BigDecimal.valueOf(this.holdingBalance ?: 0.00)
            .multiply(exchangeRate).toDouble()
    }
    //持仓盈亏比例
    if (this.holdingBalance == null || NumberFormatUtil.isZero(this.currentAmount) || NumberFormatUtil.isZero(this.costPrice)) {
        this.holdingBalancePercent = null
    } else {
        // Base = |cost × amount × multiplier|, so a negative amount still gives a positive base.
        // For example, 250 / 1000 = 0.25 is stored as a fraction to 5 decimals, not multiplied by
        // 100.
        val invested = BigDecimal.valueOf(this.costPrice!!)
            .multiply(BigDecimal.valueOf(this.currentAmount!!))
            .multiply(multiplier)
            .abs()
        if (invested.compareTo(BigDecimal.ZERO) != 0) {
            // 持仓盈亏 / 投入成本
            this.holdingBalancePercent = BigDecimal.valueOf(this.holdingBalance!!)
                .divide(invested, 5, RoundingMode.HALF_UP)
                .toDouble()
        } else {
            this.holdingBalancePercent = null
        }
    }
    // 行情档位
    this.quoteLevelLocal = quoteInfo.quote_level
    //盘中、盘前、盘后标识
    this.sessionTypeLocal = when {
        // Pre-hours is checked first: 1 for pre-hours, 2 for after-hours, 0 otherwise.
        quoteInfo.isSimpleQuotePreHours -> 1
        quoteInfo.isSimpleQuoteAfterHours -> 2
        else -> 0
    }
}

/**
 * 港股处于交易状态 3 且市场状态不是 56、57
 */
private fun QuoteInfo.isHkStockTrading(): Boolean {
    // Returns false when either quote_data or market_status_info is missing.
    return stock.isHKStock && quote_data != null && market_status_info != null
        && quote_data.trading_status == 3
        && !arrayOf(56, 57).contains(market_status_info.status)
}

/**
 * 汇总持仓市值、持仓盈亏、总资产和今日盈亏
 */
fun AccountAssetsResponse.calculateTotalMarketValues() {
    // Without the quote flag, the backend totals are left untouched.
    if (!this.fetchQuoteDataFlagLocal) {
        return
    }
    var totalStockMarketValue = BigDecimal.ZERO
    var totalHoldingBalance = BigDecimal.ZERO
    var totalAssetLocal = BigDecimal.ZERO
    var totalTodayProfitVar = BigDecimal.ZERO
    this.holdInfos?.forEach {
        // 港股非港币持仓换算为港币
        val exchangeRate = if ("hk".equals(it.market, true) && !"HKD".equals(it.currency, true)) {
                    BigDecimal.valueOf(AssetsResponse.exchangeRate(it.currency, "HKD"))
                } else BigDecimal.ONE

        // marketValue was already converted to HKD per holding, so it is summed as is, while
        // holdingBalance and todayProfitLocal are unconverted and multiplied here.
        val marketValue = BigDecimal.valueOf(it.marketValue ?: 0.0)
        totalStockMarketValue += marketValue
        totalHoldingBalance += BigDecimal.valueOf(it.holdingBalance ?: 0.0)
            .multiply(exchangeRate)
        totalAssetLocal += marketValue
        totalTodayProfitVar += BigDecimal.valueOf(it.todayProfitLocal ?: 0.0)
            .multiply(exchangeRate)
    }
    this.totalHoldingBalanceLocal = totalHoldingBalance.toPlainString()
    this.marketValue= totalStockMarketValue.toPlainString()
    // Total asset = summed market values + cashBalance, with a missing cashBalance taken as 0.0.
    this.totalAssetLocal = totalAssetLocal.add(BigDecimal.valueOf((this.cashBalance ?: "0.0").toDouble())).toPlainString()
    this.totalTodayProfitLocal = totalTodayProfitVar.toPlainString()
}

/**
 * 计算总资产、总盈亏等
 */
fun AssetsResponse.calculateHoldingTotals() {
    // With display disabled, none of the card or total fields are recomputed.
    if (!AssetDisplayConfig.isEnabled()) return
    var totalStockMarketValue = BigDecimal.ZERO
    var totalHoldingBalance = BigDecimal.ZERO
    var totalTodayProfitVar = BigDecimal.ZERO
    var totalMarginMarketValue = BigDecimal.ZERO
    // Unsupported card types are skipped here too, independently of whether filterHoldAssets ran.
    val supportedHoldAssets = this.holdAssetRespVOS?.filter { SingleManager.getFeatureStrategy().isSupportAppCardType(it.appCardType) }
    supportedHoldAssets?.forEach { holdAssetRespVO ->
            var marketValue = BigDecimal.ZERO
            var marketLocalValue = BigDecimal.ZERO
            var todayProfitVar = BigDecimal.ZERO

            // Per card, three sums are kept: market value in holding units, converted holding
            // profit, and today's profit with hk non-HKD holdings moved to HKD.
            holdAssetRespVO.holdInfos?.forEach { holdInfo ->
                //累加市值和持仓盈亏
                val currentMarketValue = BigDecimal.valueOf(holdInfo.marketValue?:0.0)
                marketValue += currentMarketValue
                marketLocalValue += BigDecimal.valueOf(holdInfo.holdingBalanceExchangeLocal ?: 0.0)
                //根据holdInfo的币种，换算成汇率
                val cardCurrency = if (optionCardTypes.contains(holdAssetRespVO.appCardType)) {
                    holdInfo.currency
                } else {
                    TradeStockUtil.getCurrencyByMarket(holdInfo.market)
                }
                // Converts into the response currency, so totalStockMarketValue mixes no
                // currencies.
                val cardExchangeRate = BigDecimal.valueOf(AssetsResponse.exchangeRate(cardCurrency, this.currency))
                val currentMarketLocalValue = currentMarketValue.multiply(cardExchangeRate)
                //港股改变成港币计算
                val exchangeRate = if ("hk".equals(holdInfo.market, true) && !"HKD".equals(holdInfo.currency, true)) BigDecimal.valueOf(AssetsResponse.exchangeRate(holdInfo.currency, "HKD"))
                else BigDecimal.ONE
                todayProfitVar += BigDecimal.valueOf(holdInfo.todayProfitLocal ?: 0.0).multiply(exchangeRate)
                totalStockMarketValue += currentMarketLocalValue
                // Margin value = converted market value × loanPercent; a null loanPercent
                // contributes 0.
                totalMarginMarketValue += currentMarketLocalValue.multiply(if(holdInfo.loanPercent != null) BigDecimal(holdInfo.loanPercent.toString()) else BigDecimal.ZERO)
            }

            //特殊卡片直接使用后端的持仓盈亏
            holdAssetRespVO.totalHoldingBalanceLocal = if (optionCardTypes.contains(holdAssetRespVO.appCardType)) {
                holdAssetRespVO.totalHoldingBalance
            } else {
                marketLocalValue.toPlainString()
            }
            holdAssetRespVO.marketValue = marketValue.toPlainString()
            // Must follow the marketValue assignment, because calculateHoldAssetValue looks this
            // card up again and reads its marketValue.
            holdAssetRespVO.assetLocal = calculateHoldAssetValue(this, holdAssetRespVO.appCardType)
            holdAssetRespVO.totalTodayProfitLocal = todayProfitVar.toPlainString()
        }
    this.totalData?.totalStockMarketValueLocal = totalStockMarketValue.toPlainString()
    this.totalData?.marginValueLocal = totalMarginMarketValue.toPlainString()

    //无持仓时，总资产直接使用 asset
    val staticHoldInfoSize = supportedHoldAssets?.filter {
        !optionCardTypes.contains(it.appCardType)
    }?.sumOf { it.holdInfos?.size ?: 0 } ?: 0

    if (staticHoldInfoSize == 0) {
        this.totalData?.totalAssetLocal = this.totalData?.asset ?: "--"
    } else {
        this.totalData?.totalAssetLocal = totalStockMarketValue.add(this.totalData?.cashBalance?.toBigDecimalOrNull()
            ?: BigDecimal.ZERO).toPlainString()
    }

    //按卡片币种换算后汇总盈亏
    totalHoldingBalance = BigDecimal.ZERO
    totalTodayProfitVar = BigDecimal.ZERO
    // Second pass: card totals are converted to the response currency using the currency of the
    // card's market. Cards other than 10, 11, 30 and 40 are treated as already in the response
    // currency (rate from this.currency to itself).
    supportedHoldAssets?.forEach { holdAssetRespVO ->
        val assetCurrency = when(holdAssetRespVO.appCardType) {
            10, 11 -> TradeStockUtil.getCurrencyByMarket("us")
            30 -> TradeStockUtil.getCurrencyByMarket("hk")
            40 -> TradeStockUtil.getCurrencyByMarket("hs")
            else -> this.currency
        }
        val assetCardExchangeRate = BigDecimal.valueOf(AssetsResponse.exchangeRate(assetCurrency, this.currency))
        totalHoldingBalance += holdAssetRespVO.totalHoldingBalanceLocal?.toBigDecimalOrNull()?.multiply(assetCardExchangeRate) ?: BigDecimal.ZERO
        totalTodayProfitVar += holdAssetRespVO.totalTodayProfitLocal?.toBigDecimalOrNull()?.multiply(assetCardExchangeRate) ?: BigDecimal.ZERO
    }
    this.totalData?.totalHoldingBalanceLocal = totalHoldingBalance.toPlainString()
    this.totalData?.totalTodayProfitLocal = totalTodayProfitVar.toPlainString()
}

/**
 * 计算今日浮盈
 */
fun HoldInfo.calculateTodayProfit() {
    // When the backend flag is set, its values are used as is; the percent is multiplied by 100,
    // so the backend value is read as a fraction.
    if (this.todayProfitDBShow == true) {
        // DB字段可展示时直接采用
        this.todayProfitLocal = this.todayProfitDB?.toBigDecimalOrNull()?.toDouble()
        this.todayProfitPercentLocal = this.todayProfitPercent?.toBigDecimalOrNull()?.multiply(BigDecimal("100"))?.toDouble()
    } else {
        //今日盈亏 = (市值 - 昨日市值 + 当日卖出 - 当日买入) * todayProfitVar + 持仓盈亏 * holdProfitVar
        // Decimal 转换
        val todayDeltaOut =
            BigDecimal.valueOf((this.todayDeltaOut ?: 0.0))
        val todayDeltaIn =
            BigDecimal.valueOf((this.todayDeltaIn ?: 0.0))
        val preMarketValue =
            BigDecimal.valueOf((this.preMarketValueLocal ?: 0.0))
        // marketValueRaw and preMarketValueLocal are both unconverted, so todayProfitLocal is in
        // the holding's own unit, which is why the totals multiply it by the exchange rate.
        val marketValueRaw =
            BigDecimal.valueOf((this.marketValueRaw ?: 0.0))
        val todayProfitVar =
            BigDecimal.valueOf((this.todayProfitVar ?: 0.0))
        val holdingBalance =
            BigDecimal.valueOf((this.holdingBalance ?: 0.0))
        val holdProfitVar =
            BigDecimal.valueOf((this.holdProfitVar ?: 0.0))

        // 计算
        val todayProfitCalc =
            (todayDeltaOut - todayDeltaIn + marketValueRaw - preMarketValue) * todayProfitVar + holdingBalance * holdProfitVar
        // Example: out 0, in 0, raw 1100, previous 1000, todayProfitVar 1 and holdProfitVar 0 give
        // (0 − 0 + 1100 − 1000) × 1 + 0 = 100.
        this.todayProfitLocal = todayProfitCalc.toDouble()

        // 今日盈亏比例 = 今日盈亏 * 100 / |昨日市值 + 当日买入|
        this.todayProfitPercentLocal = 0.0
        // Continuing the example, 100 × 100 / |1000 + 0| = 10.00; a zero divisor leaves the
        // percent null.
        val divisor = (preMarketValue + todayDeltaIn).abs()
        if (divisor.compareTo(BigDecimal.ZERO) != 0) {
            this.todayProfitPercentLocal =
                BigDecimal.valueOf((this.todayProfitLocal ?: 0.0))
                    .multiply(BigDecimal.valueOf(100))
                    .divide(divisor, 2, RoundingMode.HALF_UP).toDouble()
        } else {
            this.todayProfitPercentLocal = null
        }
    }
}

/**
 * 计算卡片资产：现金 + 市值（特殊卡片使用 asset）
 */
private fun calculateHoldAssetValue(assetsResponse: AssetsResponse, appCardType: Int): String? {
    // Returns null only for non-special cards while display is disabled; special cards are always
    // computed.
    if (!AssetDisplayConfig.isEnabled() && !optionCardTypes.contains(appCardType)) {
        return null
    }
    val holdAssetRespVO = assetsResponse.holdAssetRespVOS?.find { it.appCardType == appCardType }
    // A missing card or cash balance counts as 0.0.
    val cashBalance = BigDecimal(holdAssetRespVO?.cashBalance ?: "0.0")

    val isOption = optionCardTypes.contains(appCardType)
    // Special cards use the backend asset, others the marketValue just written; for example,
    // "1000.0" + "200" gives "1200.0".
    val assetLocalValue = if (isOption) {
        BigDecimal(holdAssetRespVO?.asset ?: "0")
    } else {
        BigDecimal(holdAssetRespVO?.marketValue ?: "0")
    }

    return assetLocalValue.add(cashBalance).toPlainString()
}

/**
 * 计算各资产种类的本地资产和占比
 */
fun AssetsResponse.calculateAssetPercent() {
    if (!AssetDisplayConfig.isEnabled()) return
    //重置数据
    this.assetKindDetailList?.forEach { detail ->
        detail.assetLocal = "0.0"
        // Every kind is reset first, so kinds that no branch fills, or that are skipped by the
        // early return, show 0 instead of stale values.
        detail.assetPercentLocal = 0
    }

    val totalAssetLocal = this.totalData?.totalAssetLocal ?: "0.0"
    val totalAsset = totalAssetLocal.toBigDecimalOrNull() ?: BigDecimal.ZERO

    // A zero or unparseable total, including "--", returns here and avoids dividing by zero below.
    if (totalAsset.compareTo(BigDecimal.ZERO) == 0) return

    this.assetKindDetailList?.forEach { detail ->
        val exchangeRate = BigDecimal.valueOf(AssetsResponse.exchangeRate(detail.currency, this.currency))

        when {
            // The displayed amount is originValue, but the percent is computed from exchangeValue,
            // rounded to a whole number; for example, 250 of 1000 gives 25.
            detail.assetKind == 1 -> {
                //直接使用后端返回的值
                detail.assetLocal = detail.originValue
                val assetLocal = BigDecimal(detail.exchangeValue ?: "0.0")
                if (assetLocal.compareTo(BigDecimal.ZERO) != 0) {
                    detail.assetPercentLocal = assetLocal.multiply(BigDecimal("100"))
                        .divide(totalAsset, 0, RoundingMode.HALF_UP).toInt()
                }
            }
            // Cash kinds take the market value of the card matching their currency, rounded to 2
            // decimals, and convert it to the response currency only for the percent.
            detail.assetKind == 2 -> {
                //从对应币种的卡片取值
                detail.assetLocal = findCashMarketValue(this, detail.currency)
                    .setScale(2, RoundingMode.HALF_UP).toPlainString()
                val assetLocal = BigDecimal(detail.assetLocal ?: "0.0").multiply(exchangeRate)
                if (assetLocal.compareTo(BigDecimal.ZERO) != 0) {
                    detail.assetPercentLocal = assetLocal.multiply(BigDecimal("100"))
                        .divide(totalAsset, 0, RoundingMode.HALF_UP).toInt()
                }
            }
            detail.assetKind == 4 || detail.assetKind == 41 -> {
                // Kind 41 reads card 51, and kind 4 reads card 50.
                val appCardTypeTemp = if (detail.assetKind == 41) 51 else 50
                val marketValue =
                    this.holdAssetRespVOS?.find { it.appCardType == appCardTypeTemp }?.marketValue?.toBigDecimalOrNull()
                        ?: BigDecimal.ZERO
                detail.assetLocal = marketValue.setScale(2, RoundingMode.HALF_UP).toPlainString()
                val assetLocal = BigDecimal(detail.assetLocal ?: "0.0").multiply(exchangeRate)
                if (assetLocal.compareTo(BigDecimal.ZERO) != 0) {
                    detail.assetPercentLocal = assetLocal.multiply(BigDecimal("100"))
                        .divide(totalAsset, 0, RoundingMode.HALF_UP).toInt()
                }
            }
            // 资产 = 市值 + 现金
            detail.assetKind == 3 -> {
                // Only a USD kind 3 entry with a card 11 present is filled, as market value +
                // cash; otherwise it stays at the reset values.
                val maringAccountCard = this.holdAssetRespVOS?.find {
                    "USD".equals(detail.currency, true
                    ) && it.appCardType == 11
                }
                if (maringAccountCard != null) {
                    val cashBalance = BigDecimal(maringAccountCard.cashBalance?:"0.0")
                    val marketValue = BigDecimal(maringAccountCard.marketValue?:"0.0")
                    detail.assetLocal = marketValue.add(cashBalance).toPlainString()

                    val assetLocal = BigDecimal(detail.assetLocal ?: "0.0").multiply(exchangeRate)
                    if (assetLocal.compareTo(BigDecimal.ZERO) != 0) {
                        detail.assetPercentLocal = assetLocal.multiply(BigDecimal("100"))
                            .divide(totalAsset, 0, RoundingMode.HALF_UP).toInt()
                    }
                }
            }
            // The remaining codes use the backend converted value without a zero check; division
            // is by a total already known to be non-zero.
            assetKindCodes.contains(detail.assetKind) -> {
                //直接使用后端换算后的值
                detail.assetLocal = detail.exchangeValue
                detail.assetPercentLocal = BigDecimal(detail.assetLocal ?: "0.0").multiply(BigDecimal("100"))
                    .divide(totalAsset, 0, RoundingMode.HALF_UP).toInt()
            }
        }
    }
}

/**
 * 按币种寻找对应卡片的市值
 */
private fun findCashMarketValue(assetsResponse: AssetsResponse, currency: String?): BigDecimal {
    // Maps HKD to card 30, USD to card 10 and CNY to card 40; any other currency, or no matching
    // card, gives zero. Only the card's marketValue is returned, without cash.
    val money = assetsResponse.holdAssetRespVOS?.find {
        when {
            "HKD".equals(currency, true) -> it.appCardType == 30
            "USD".equals(currency, true) -> arrayOf(10).contains(it.appCardType)
            "CNY".equals(currency, true) -> it.appCardType == 40
            else -> false
        }
    }
    return if (money != null) BigDecimal(money.marketValue ?: "0.0") else BigDecimal.ZERO
}

/**
 * 计算融资金额和持仓占比
 */
fun AssetsResponse.calculateLoanAmounts() {
    // Reads the totals written by calculateHoldingTotals; when they are absent, the percentages
    // below become null.
    var convertedTotalAsset: Double? = null
    var convertedStockMarketValue: Double? = null
    val destCurrency = this.currency
    this.totalData?.totalAssetLocal?.let { totalAssetValue ->
        convertedTotalAsset = totalAssetValue.toDoubleOrNull()
    }
    this.totalData?.totalStockMarketValueLocal?.let { stockMarketValue ->
        convertedStockMarketValue = stockMarketValue.toDouble()
    }

    // Walks all cards, including ones not filtered by supported type.
    this.holdAssetRespVOS?.forEach { holdAssetRespVO ->
        holdAssetRespVO.holdInfos?.forEach { holdInfo ->
            val cardPercent = holdInfo.loanPercent
            val sourceCurrency = holdInfo.currency

            // Converts the account totals into the holding's currency, so each ratio compares like
            // with like.
            val totalAssetLocal = convertedTotalAsset?.times(AssetsResponse.exchangeRate(destCurrency, sourceCurrency))
            val topTotalAsset = convertedStockMarketValue?.times(AssetsResponse.exchangeRate(destCurrency, sourceCurrency))

            // Loan amount = marketValue × loanPercent, or null when either is missing.
            holdInfo.loanAmountLocal = if (holdInfo.marketValue == null || cardPercent == null) {
                null
            } else {
                holdInfo.marketValue!! * cardPercent
            }

            //仓位占比：占换算后股票总市值的比例
            if (holdInfo.marketValue == null || topTotalAsset == null || topTotalAsset == 0.0) {
                holdInfo.marketValuePercentLocal = null
            } else {
                // Stored as a percent; for example, 500 / 10000 × 100 = 5.0.
                holdInfo.marketValuePercentLocal = (holdInfo.marketValue!! / topTotalAsset) * 100
            }

            //资产占比：占换算后总资产的比例
            if (holdInfo.marketValue == null || holdInfo.currency.isNullOrEmpty()
                || totalAssetLocal == null || totalAssetLocal == 0.0) {
                holdInfo.marketValuePercentByTotalLocal = null
            } else {
                holdInfo.marketValuePercentByTotalLocal = (holdInfo.marketValue!! / totalAssetLocal) * 100
            }

        }
    }
}
