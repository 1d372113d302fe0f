package com.fentalor.stock.module.trade

/**
 * Performs a click on the fragment's action view.
 */
 class ClickAction(
    private val fragment: BaseTradeOrderFragment
) : () -> Unit {
    override fun invoke() {
        // callOnClick runs the attached listener directly, without the accessibility event
        // performClick would send.
        fragment.tradeOrderBinding.actionView.callOnClick()
    }
}
