/*
 * Supplies price spread tables for trading: lists of price ranges, each with a step value, grouped
 * by category code. getSpreadTable returns the table last stored in settings prefs by
 * saveSpreadTable, or a built-in four-category default when nothing is stored. querySpreadTable
 * only returns the network request; its result reaches getSpreadTable only if a caller passes it
 * to saveSpreadTable.
 */
package app.trade

import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs
import com.fentalor.stock.module.trade.api.TradeLoader
import com.fentalor.stock.module.trade.api.response.SpreadTableResponse
import com.fentalor.stock.module.trade.bean.PriceGap
import com.yx.basic.common.SingleManager
import com.yx.basic.model.http.engine.base.BaseResponse

import io.reactivex.rxjava3.core.Observable

import kotlin.math.pow

class PriceSpreadTable {

    fun getSpreadTable(): List<SpreadTableResponse.SpreadTabe> {
        val spreadStr = SettingsPrefs.getPrefs().getString("key_trade_price_table_v2")
        // Null and empty prefs values both fall back to the defaults; a non-empty but malformed
        // string goes to Gson, which throws on bad JSON.
        return if (spreadStr.isNullOrEmpty()) {
            //A类处理
            val catagoryA = SpreadTableResponse.SpreadTabe()
            catagoryA.stc = SpreadCategory.A.value
            val pricegapsA = mutableListOf<PriceGap>()
            pricegapsA.add(PriceGap(0.01, 0.25, 0.001))
            pricegapsA.add(PriceGap(0.25, 0.5, 0.005))
            pricegapsA.add(PriceGap(0.5, 10.0, 0.01))
            pricegapsA.add(PriceGap(10.0, 20.0, 0.02))
            pricegapsA.add(PriceGap(20.0, 100.0, 0.05))
            pricegapsA.add(PriceGap(100.0, 200.0, 0.1))
            pricegapsA.add(PriceGap(200.0, 500.0, 0.2))
            pricegapsA.add(PriceGap(500.0, 1000.0, 0.5))
            pricegapsA.add(PriceGap(1000.0, 2000.0, 1.0))
            pricegapsA.add(PriceGap(2000.0, 5000.0, 2.0))
            pricegapsA.add(PriceGap(5000.0, 9995.0, 5.0))
            catagoryA.data = pricegapsA
            val catagoryB = SpreadTableResponse.SpreadTabe()
            catagoryB.stc = SpreadCategory.B.value
            val pricegapsB = mutableListOf<PriceGap>()
            pricegapsB.add(PriceGap(0.5, 9999.95, 0.05))
            catagoryB.data = pricegapsB
            val catagoryC = SpreadTableResponse.SpreadTabe()
            catagoryC.stc = SpreadCategory.C.value
            // category C shares the gaps of category A
            catagoryC.data = pricegapsA
            val catagoryD = SpreadTableResponse.SpreadTabe()
            catagoryD.stc = SpreadCategory.D.value
            val pricegapsD = mutableListOf<PriceGap>()
            pricegapsD.add(PriceGap(0.01, 1.0, 0.001))
            pricegapsD.add(PriceGap(1.0, 5.0, 0.002))
            pricegapsD.add(PriceGap(5.0, 10.0, 0.005))
            pricegapsD.add(PriceGap(10.0, 20.0, 0.01))
            pricegapsD.add(PriceGap(20.0, 100.0, 0.02))
            pricegapsD.add(PriceGap(100.0, 200.0, 0.05))
            pricegapsD.add(PriceGap(200.0, 500.0, 0.1))
            pricegapsD.add(PriceGap(500.0, 1000.0, 0.2))
            pricegapsD.add(PriceGap(1000.0, 2000.0, 0.5))
            pricegapsD.add(PriceGap(2000.0, 9999.0, 1.0))
            catagoryD.data = pricegapsD
            listOf(catagoryA, catagoryB, catagoryC, catagoryD)
        } else {
            val response = SingleManager.getGson()
                .fromJson(spreadStr, SpreadTableResponse::class.java)
            val data = response.spreadTabe
            // Stored numbers are divided in place by 10^priceBase; with priceBase 3, a stored from
            // of 10000 becomes 10.0.
            val base = 10.0.pow(response.priceBase)
            // Each call parses a fresh copy from prefs, so the division happens once per returned
            // list and is never written back.
            data.forEach {
                it.data.forEach { p ->
                    p.from = p.from / base
                    p.to = p.to / base
                    p.value = p.value / base
                }
            }
            data
        }
    }


    /**
     * The data is serialized as passed; on read, getSpreadTable divides its from, to and value by
     * 10^priceBase.
     */
    fun saveSpreadTable(data: SpreadTableResponse) {
        val jsonStr = SingleManager.getGson().toJson(data)
        SettingsPrefs.getPrefs().saveString("key_trade_price_table_v2", jsonStr)
    }

    fun querySpreadTable():
            Observable<BaseResponse<SpreadTableResponse>> {
        return TradeLoader.get().queryPriceGapTableV2("hk")
    }

    /**
     * value is what each default category stores in SpreadTabe.stc.
     */
    enum class SpreadCategory(val value: Int){
        A(1), B(3), C(4), D(5)
    }
}
