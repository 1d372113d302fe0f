/*
 * Reuses RankByRocFragment and only maps the market argument to an A-share ETF plate code.
 */
package com.fentalor.stock.module.quote.market

import android.os.Bundle

class CNETFRankFragment : RankByRocFragment() {
    companion object {
        /**
         * Puts market and isNorth into the arguments bundle.
         */
        fun newInstance(market: String, isNorth: Boolean): CNETFRankFragment {
            val fragment = CNETFRankFragment()
            val bundle = Bundle()
            bundle.putString("market", market)
            bundle.putBoolean("isNorth", isNorth)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * "hs" maps to the all-market plate and "sh"/"sz" to per-exchange plates; any other market
     * gives an empty string.
     */
    override fun getPlateCode(): String {
        return when (getMarket()) {
            "hs" -> {
                "ASHARESETF_ALL"
            }
            "sh" -> {
                "ASHARESETF_SH"
            }
            "sz" -> {
                "ASHARESETF_SZ"
            }
            else -> ""
        }
    }
}
