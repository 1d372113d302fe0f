/*
 * Turns currency dictionary keys into display names using a currency list that is loaded lazily on
 * first use. The lazy delegate runs the initializer once. It parses a JSON string stored in shared
 * preferences, or falls back to a built-in JSON list when nothing is stored. translate then
 * searches the loaded list for the key.
 */
package trade.currency

import com.google.gson.Gson
import com.fentalor.stock.module.trade.api.response.CurrencyEnumResp
import com.yx.basic.common.SingleManager
import com.yx.basic.utils.SharedPrefsUtils

object CurrencyDict {
    /**
     * Loaded once and kept, so later changes to the stored preference are not seen by this object.
     * If it ends up null, translate returns every key unchanged.
     */
    private val currencyEnum: CurrencyEnumResp? by lazy(CurrencyEnumInitializer.instance)

    /**
     * 为币种做一个字典转换，未找到时返回原值
     */
    fun translate(key: String): String {
        // Copied to a local so the null check smart-casts, which a delegated property does not
        // allow.
        val resp = currencyEnum
        if (resp != null) {
            // Linear scan with a case-sensitive match, where the first matching entry wins. With
            // the built-in list, "HKD" returns that entry's name and "XYZ" returns "XYZ".
            resp.list.forEach {
                if (it.dictKey == key) {
                    return it.name
                }
            }
        }
        return key
    }

    /**
     * Implements Function0 so that an instance can be passed straight to lazy.
     */
    private class CurrencyEnumInitializer : Function0<CurrencyEnumResp?> {
        override fun invoke(): CurrencyEnumResp? {
            val currencyEnum = SharedPrefsUtils.getTools().getString("key_currency_enum")
            // A missing or empty stored value selects the built-in list of nine currencies.
            return if (currencyEnum.isNullOrEmpty()) {
                val enums = """
                    {
                        "list": [{
                            "dictKey": "USD",
                            "nameBig5": "美元",
                            "nameEng": "USD",
                            "nameGb": "美元"
                        }, {
                            "dictKey": "HKD",
                            "nameBig5": "港幣",
                            "nameEng": "HKD",
                            "nameGb": "港币"
                        }, {
                            "dictKey": "CNY",
                            "nameBig5": "人民幣",
                            "nameEng": "CNY",
                            "nameGb": "人民币"
                        }, {
                            "dictKey": "SGD",
                            "nameBig5": "新币",
                            "nameEng": "SGD",
                            "nameGb": "新币"
                        }, {
                            "dictKey": "EUR",
                            "nameBig5": "歐元",
                            "nameEng": "EUR",
                            "nameGb": "欧元"
                        }, {
                            "dictKey": "JPY",
                            "nameBig5": "日元",
                            "nameEng": "JPY",
                            "nameGb": "日元"
                        }, {
                            "dictKey": "GBP",
                            "nameBig5": "英镑",
                            "nameEng": "GBP",
                            "nameGb": "英镑"
                        }, {
                            "dictKey": "AUD",
                            "nameBig5": "澳元",
                            "nameEng": "AUD",
                            "nameGb": "澳元"
                        }, {
                            "dictKey": "CAD",
                            "nameBig5": "加元",
                            "nameEng": "CAD",
                            "nameGb": "加元"
                        }]
                    }
                """.trimIndent()
                Gson().fromJson(enums, CurrencyEnumResp::class.java)
            } else {
                // Uses the shared Gson instance; malformed stored JSON makes this throw on first
                // access.
                SingleManager.getGson().fromJson(currencyEnum, CurrencyEnumResp::class.java) as CurrencyEnumResp?
            }
        }

        companion object {
            val instance = CurrencyEnumInitializer()
        }
    }
}
