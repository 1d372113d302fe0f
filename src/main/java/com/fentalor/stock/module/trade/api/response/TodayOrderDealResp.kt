/*
 * Holds one symbol's trade totals for the day and derives a reference profit or loss each time
 * lastPrice is assigned. The setter hands the new price to calcRefPL, which leaves the previous
 * refPL in place if the price, average price or quantity fails to parse, including when any is
 * null. Quote level and session type are kept through their setters for checks like isBefore and
 * isAfter, and every instance reports item type 1.
 */
package com.fentalor.stock.module.trade.api.response

import androidx.annotation.Keep
import recycler.ItemTypeProvider
import java.math.BigDecimal
import java.math.RoundingMode

@Keep
data class TodayOrderDealResp(
    val businessAvgPrice: String?,  // 当日成交均价
    val businessBalance: String?,
    val businessNetBalance: String?,
    val businessQty: String?,  // 当日成交股份
    val currency: String?,
    //买卖方向
    val entrustSide:String?,
    val market: String?,
    val marketName: String?,
    val symbol: String?,
    val symbolName: String?

):ItemTypeProvider{


    /**
     * 最新的成交价 设置此值时重新计算参考盈亏
     */
    var lastPrice: String? = null
        set(value) {
            field = value
            calcRefPL(value)
        }

    //参考盈亏
    var refPL: String? = null
        private set(value) {
            field = value
        }

    private fun calcRefPL(value: String?) {
        // 价格无法解析时不更新参考盈亏
        runCatching {
            val newPrice = BigDecimal(value)
            //  成本价格 = 买入均价
            //盈亏 = (参考价格 - 成本价) x 数量 (根据区分买入卖出)
            val priceMinus = newPrice.subtract(BigDecimal(businessAvgPrice))
            // Example: price 12, average 10 and quantity 100 give (12 - 10) x 100 = 200.0000,
            // rounded half-up to four decimals.
            val sellAmountScale = priceMinus.multiply(BigDecimal(businessQty)).setScale(4, RoundingMode.HALF_UP)
            if(isBuy()){
                refPL = sellAmountScale.toPlainString()
            }else{
                // Any side other than B flips the sign, so the same numbers give -200.0000.
                refPL = sellAmountScale.multiply(BigDecimal("-1")).toPlainString()
            }
        }
    }

    //是否是买入的方向
    fun isBuy() = entrustSide == "B"

    /**
     * 行情等级
     */
    var quoteLevelLocal: Int = 4
        private set

    /**
     * 交易时段状态 1 盘前 2 盘后
     */
    private var sessionTypeLocal: Int = 0

    /**
     * 设置行情等级
     */
    fun setQuoteLevel(level: Int){
        quoteLevelLocal = level
    }

    /**
     * 当前状态
     */
    fun setSessionType(sessionType: Int){
        sessionTypeLocal = sessionType
    }

    override val itemType: Int = 1

    /**
     * 是否是盘前
     */
    fun isBefore() = sessionTypeLocal == 1

    /**
     * 是否是盘后
     */
    fun isAfter()  = sessionTypeLocal == 2

    /**
     * 获取行情小写
     */
    fun getLowerMarket(): String {
        // A null market falls back to hk here and to HK in getStockMarket.
        return market?.lowercase() ?: "hk"
    }

    /**
     * 获取行情大写
     */
    fun getStockMarket():String{
        return market?.uppercase() ?: "hk".uppercase()
    }
}
