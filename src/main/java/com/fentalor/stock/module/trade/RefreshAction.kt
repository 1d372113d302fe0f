package com.fentalor.stock.module.trade

/**
 * Opens the order dialog on the fragment.
 */
 class RefreshAction(
    private val fragment: BaseTradeOrderFragment
) : () -> Unit {
    override fun invoke() {
        // Invoking this only opens the order dialog on the fragment.
        fragment.openOrderDialog()
    }
}
