/*
 * Hosts OptIntradayStockFragment full-screen. It passes along the market and search flag that were
 * put into the launch intent by one of its two factories.
 */
package com.fentalor.stock.module.quote.optional

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.fentalor.stock.R
import com.yx.basic.base.BaseActivity

class OptIntradayStockActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun createIntent(context : Context, market : String?) : Intent {
            return Intent(context , OptIntradayStockActivity::class.java)
                .putExtra("argMarket" , market)
        }

        /**
         * This differs from createIntent only by setting ARGS_IS_SEARCH to true.
         */
        fun createSearchIntent(context : Context, market : String?) : Intent {
            return Intent(context , OptIntradayStockActivity::class.java)
                .putExtra("argMarket" , market)
                .putExtra("ARGS_IS_SEARCH" , true)
        }
    }

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_opt_intraday_stock)
        val market = intent.getStringExtra("argMarket")
        // Intents built by createIntent leave out the flag, so isSearch defaults to false. A
        // missing market is passed on as null.
        val isSearch = intent.getBooleanExtra("ARGS_IS_SEARCH" , false)
        supportFragmentManager.beginTransaction().replace(R.id.container , OptIntradayStockFragment.newInstance(market , isSearch)).commitAllowingStateLoss()
    }
}
