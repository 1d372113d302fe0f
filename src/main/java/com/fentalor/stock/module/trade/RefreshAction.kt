package com.fentalor.stock.module.trade

/**
 * Opens the buy dialog on the fragment.
 */
 class RefreshAction(
    private val fragment: BaseTradeOrderFragment
) : () -> Unit {
    override fun invoke() {
        // Invoking this only opens the buy dialog on the fragment.
        fragment.openBuyDialog()
    }
}
