/*
 * Keeps a list of stock ids, each with a close time, in preferences as a single JSON array under
 * one key. Every change loads the whole list, edits it in memory and writes the full list back.
 * saveTemp replaces the first entry with the same id and appends the new entry at the end. addTemp
 * stamps the entry with the current time. getTemp returns an entry with time 0 for an id that is
 * not stored.
 */
package com.fentalor.stock.model.storage.sharedpreferences

import com.google.gson.reflect.TypeToken
import com.yx.basic.common.SharedPrefsTools
import com.yx.basic.common.SingleManager

abstract class StockTempStorage {
    data class StockTemp(val stockId: String, val closeTime: Long = 0)

    class StockTempListToken : TypeToken<List<StockTemp>>()

    companion object {
        private var prefs: SharedPrefsTools? = null
            get() {
                if (field == null) {
                    synchronized(StockTempStorage::class.java) {
                        if (field == null) {
                            field = SharedPrefsTools("yxzq_temp_code")
                        }
                    }
                }
                return field
            }

        /**
         * Returns the first entry whose id matches, or null. An empty list skips filtering and
         * also yields null through firstOrNull.
         */
        private fun findByStockId(stockId: String, list: List<StockTemp>): StockTemp? {
            val res = if (list.isNotEmpty()) list.filter {
                it.stockId == stockId
            } else {
                list
            }
            res?.also {
                return it.firstOrNull()
            }
            return null
        }

        fun saveTemp(temp: StockTemp) {
            val origin = loadTemps().toMutableList()
            // Removing before adding moves a re-saved stock to the end of the list rather than
            // leaving it in place.
            findByStockId(temp.stockId, origin)?.also {
                origin.remove(it)
            }
            origin.add(temp)
            saveTemps(origin)
        }

        fun loadTemps(): List<StockTemp> {
            val jstring = prefs?.getString("key_stock_temp")
            // Missing or empty stored text gives an empty list. The TypeToken keeps the
            // List<StockTemp> element type that Gson needs to parse the array.
            return if (jstring.isNullOrEmpty()) emptyList()
            else SingleManager.getGson().fromJson(jstring, StockTempListToken().type)
        }

        fun getTemp(stockId: String): StockTemp {
            return findByStockId(stockId, loadTemps()) ?: StockTemp(stockId, 0)
        }

        fun saveTemps(list: List<StockTemp>) {
            prefs?.saveString("key_stock_temp", SingleManager.getGson().toJson(list))
        }

        fun remove(stockId: String) {
            val origin = loadTemps().toMutableList()
            findByStockId(stockId, origin)?.also {
                origin.remove(it)
                // Writes only when a match was found, so removing an unknown id leaves storage
                // unchanged.
                saveTemps(origin)
            }
        }

        fun addTemp(stockId: String) {
            saveTemp(StockTemp(stockId, System.currentTimeMillis()))
        }
    }
}
