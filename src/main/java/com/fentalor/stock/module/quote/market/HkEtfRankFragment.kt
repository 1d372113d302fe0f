/*
 * Builds a stock rank list set up for an HK ETF plate, picking the plate code from a type number.
 */
package com.fentalor.stock.module.quote.market

import android.os.Bundle

class HkEtfRankFragment : StockRankListFragment() {

    companion object {

        /**
         * 创建 HK ETF 排行榜 Fragment
         * 1: 做多
         * 2: 做空
         * 其他: 全部
         *
         * @param type 类型
         */
        fun createInstance(type: Int): HkEtfRankFragment {
            val bundle = Bundle()
            if (type == 1) {
                bundle.putString("platecode", "MKTETF_POS")
            } else if (type == 2) {
                bundle.putString("platecode", "MKTETF_NEG")
            } else {
                bundle.putString("platecode", "MKTETF_ALL")
            }
            // Every type uses the hk market; only the plate code differs.
            bundle.putString("key_market", "hk")
            // The bundle is handed over through initialization before the fragment is returned.
            return HkEtfRankFragment().also { it.initialization(bundle) }
        }

    }

}
