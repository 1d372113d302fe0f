package com.fentalor.stock.module.trade

/**
 * Starts the buy ("B") flow on the fragment.
 */
 class BuyAction(
    private val fragment: BaseTradeOrderFragment
) : () -> Unit {
    override fun invoke() {
        // "B" selects the buy side; SellAction passes "S" for selling.
        fragment.startOrder("B")
    }
}
