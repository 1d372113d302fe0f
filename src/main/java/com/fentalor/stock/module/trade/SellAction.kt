package com.fentalor.stock.module.trade

/**
 * Starts the sell ("S") flow on the fragment.
 */
 class SellAction(
    private val fragment: BaseTradeOrderFragment
) : () -> Unit {
    override fun invoke() {
        // "S" selects the sell side; BuyAction passes "B" for buying.
        fragment.startOrder("S")
    }
}
