package com.fentalor.stock.module.trade

import com.fentalor.stock.module.trade.views.OrderTypePopup

/**
 * Passes the received order type to the fragment's order state update.
 */
 class ValueForwarder(
    private val fragment: BaseTradeOrderFragment
) : (OrderTypePopup.OrderType) -> Unit {
    /**
     * Same shape as ValueSetter, but routes to updateOrderState instead of onOrderTypePicked.
     */
    override fun invoke(orderType: OrderTypePopup.OrderType) {
        handleValue(orderType)
    }

    private fun handleValue(it: OrderTypePopup.OrderType) {
        fragment.updateOrderState(it)
    }
}
