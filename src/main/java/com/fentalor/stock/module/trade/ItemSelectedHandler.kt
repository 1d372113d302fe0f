package com.fentalor.stock.module.trade

import com.fentalor.stock.module.trade.views.ExtraPanel

/**
 * Stores the selected item on the fragment and shows its label.
 */
 class ItemSelectedHandler(
    private val fragment: BaseTradeOrderFragment
) : (ExtraPanel.ExtraPanelState) -> Unit {
    override fun invoke(state: ExtraPanel.ExtraPanelState) {
        handleItemSelected(state)
    }

    private fun handleItemSelected(it: ExtraPanel.ExtraPanelState) {
        // Store the state first, because the label below is read back through getExtraPanelState; a
        // null menu clears the text.
        fragment.setExtraPanelState(it)
        fragment.tradeOrderBinding.tvExtraPanel.text =
            fragment.getExtraPanelState()?.label
    }
}
