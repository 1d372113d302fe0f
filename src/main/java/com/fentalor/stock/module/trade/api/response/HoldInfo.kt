/*
 * A mutable holder for one position, keeping its identity, quantities, values, profit figures and
 * display state mostly as nullable fields. Several fields ending in Local start with plain
 * defaults instead of null: card type 0, quote level 4, session type 0 and option currency display
 * true. Computed properties read the current field values on each access: session flags from
 * sessionTypeLocal, a lowercase market code that falls back to "hk", and two price strings built
 * from costPrice and a stored percentage.
 */
package com.fentalor.stock.module.trade.api.response

import androidx.annotation.Keep
import mod.formatGrouped
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

/**
 * Keep stops code shrinking from removing or renaming this class and its members.
 */
@Keep
class HoldInfo {
    /**
     * 股票代码
     */
    var symbol: String? = null

    /**
     * 市场HK US
     */
    var market: String? = null

    /**
     * 股票名称
     */
    var symbolName: String? = null

    /**
     * 持仓数量
     */
    var holdingBalance: Double? = null

    /**
     * 可用持仓数量
     */
    var enableAmount: Double? = null

    /**
     * 昨日收盘股数
     */
    var preAmount: Double? = null

    /**
     * 市值
     */
    var marketValue: Double? = null

    var currentAmount: Double? = null

    /** 昨日收盘美元总市值 */
    var preMarketValue: Double? = null

    /** 昨日收盘全部市值  */
    var preMarketValueLocal: Double? = null

    /** 市值(不含币种符号)  */
    var marketValueRaw: Double? = null

    /** 市值(外汇币种转换为本位币)  */
    var absMarketValueLocal: Double? = null

    /** 币种  */
    var currency: String? = null

    /** 持仓成本价  */
    var costPrice: Double? = null

    /** 最新成交价格/行情停牌前最后一个收盘价/接近收盘默认收盘价 */
    var latestPrice: String? = null

    /**  (保留摊薄成本净值，不作删减) */
    var holdingBalanceExchangeLocal: Double? = null

    /** 持仓收益  */
    var holdProfitVar: Double? = null

    /** 今日盈亏,fmt xxx.xx  */
    var todayProfitVar: Double? = null

    /** 今日盈亏  */
    val todayProfitDB: String? = null

    /** 今日盈亏是否展示  */
    val todayProfitDBShow: Boolean? = null

    /**
     * 今日盈亏百分比,fmt xxx.xx
     */
    val todayProfitPercent: String? = null

    /**
     * 持仓成本百分比
     */
    var holdingBalancePercent: Double? = null

    /**
     * 持仓市值百分比
     */
    var marketValuePercentLocal: Double? = null

    var clearProfit: String? = null

    /**
     * 乘数
     */
    var multiplier: String? = null

    /**
     * 本币今日预交收差额。>0表示其他标的买入（待交收）相关，<0为卖出相关
     */
    var todayDeltaIn: Double? = null

    /**
     * 本币今日预交收差额(Out)
     */
    var todayDeltaOut: Double? = null

    /**
     * 卡片类型索引0保证金空仓、保证金负资产（持仓为负）、保证金正常（持仓为正）
     * 1期货空仓、期货正常 2现金空仓、现金负资产（持仓为负）、现金正常（持仓为正）
     */
    var appCardTypeLocal = 0

    /**
     * 行情推送等级
     */
    var quoteLevelLocal = 4

    /**
     * 市值占总市值百分比
     */
    var marketValuePercentByTotalLocal: Double? = null

    /** 是否可展示期权持仓币种名  */
    var canShowOPLocal = true

    /** 今日浮盈盈亏（等于今日盈亏增加了正负符号) */
    var todayProfitLocal: Double? = null

    /** 今日浮盈盈亏百分比 */
    var todayProfitPercentLocal: Double? = null

    /** 会话类型 1:盘前 2:盘后  */
    var sessionTypeLocal = 0

    var loanAmountLocal: Double? = null

    val loanPercent: Double? = null


    /**
     * True only for session type 1, so the default of 0 makes both isBefore and isAfter false.
     */
    val isBefore: Boolean get() = sessionTypeLocal == 1

    val isAfter: Boolean get() = sessionTypeLocal == 2

    /**
     * A null market gives "hk".
     */
    val stockMarket: String
        get() = market?.lowercase(Locale.getDefault()) ?: "hk"

    /** 由百分比字段与成本价推算出的价格，无数据时为 "--" */
    val alertPrice: String? = null
        get() {
            // The stored string is a percentage scaled down by 100, so "20" becomes 0.2. Dividing
            // by 100 always terminates, so the plain BigDecimal divide is enough. A non-numeric
            // string makes toBigDecimal throw NumberFormatException.
            val alertRate = field?.toBigDecimal()?.divide(BigDecimal.valueOf(100))?.toDouble()
            // The !! is needed because a mutable property is not smart-cast after the null check.
            // Example: costPrice 50 and rate 0.2 give 50 × 0.8 = 40 before formatting.
            val alertPriceValue = if (costPrice == null || alertRate == null) null else costPrice!! * (1 - alertRate)
            // A missing cost price or rate gives "--". Otherwise the price goes to formatGrouped
            // with 3 and HALF_UP.
            return if (alertPriceValue == null) "--" else formatGrouped(alertPriceValue, 3, RoundingMode.HALF_UP)
        }

    /** 由百分比字段与成本价推算出的价格，无数据时为 "--" */
    val forceSellPrice: String? = null
        get() {
            // This uses the same percentage scaling as alertPrice: "25" becomes 0.25, so a
            // costPrice of 80 gives 80 × 0.75 = 60.
            val maxMarginRate = field?.toBigDecimal()?.divide(BigDecimal.valueOf(100))?.toDouble()
            val forceSellPriceValue = if (costPrice == null || maxMarginRate == null) null else costPrice!! * (1 - maxMarginRate)
            return if (forceSellPriceValue == null) "--" else formatGrouped(forceSellPriceValue, 3, RoundingMode.HALF_UP)
        }


}
