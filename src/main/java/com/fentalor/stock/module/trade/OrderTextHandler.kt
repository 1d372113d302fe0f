package com.fentalor.stock.module.trade

/**
 * Stores the received text on the fragment and refreshes the GTD date label.
 */
 class OrderTextHandler(private val fragment: BaseTradeOrderFragment) : (String) -> Unit {
    override fun invoke(text: String) {
        applyText(text)
    }

    private fun applyText(it: String) {
        // Store the text first; the GTD label is read back from the fragment afterwards.
        fragment.setGtdDate(it)
        fragment.tradeOrderBinding.tvGtdDate.text =
            fragment.getLastGtdDate()
    }
}
