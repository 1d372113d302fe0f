package com.fentalor.stock.module.trade

import com.fentalor.stock.module.trade.views.OrderTypePopup

/**
 * Passes the received order type to the fragment's order snapshot handling.
 */
 class ValueSetter(
    private val fragment: BaseTradeOrderFragment
) : (OrderTypePopup.OrderType) -> Unit {
    /**
     * Implements the function type so it can be passed where an (OrderType) -> Unit lambda is
     * expected.
     */
    override fun invoke(orderType: OrderTypePopup.OrderType) {
        handleValue(orderType)
    }

    private fun handleValue(it: OrderTypePopup.OrderType) {
        fragment.onOrderTypePicked(it)
    }
}
