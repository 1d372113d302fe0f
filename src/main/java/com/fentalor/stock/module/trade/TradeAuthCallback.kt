package com.fentalor.stock.module.trade

import com.fentalor.stock.utils.UserUtil

/** Trade authentication callback. */
class TradeAuthCallback(private val fragment: BaseTradeOrderFragment) : UserUtil.TradePwdCallback {

    // the other callbacks keep the interface's default behaviour
    override fun onTradeLoginSuccess() {
        // Rebuilds the fragment UI once trade login succeeds.
        fragment.refreshUi()
    }
}
