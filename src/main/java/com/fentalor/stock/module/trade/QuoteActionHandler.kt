/*
 * Dispatches a tapped quote-keyboard item. The item can open the quotes web page, fill the price
 * from the last quote, or refresh the stock's order data. Every tap first clears the input view's
 * add and subtract click flags.
 */
package com.fentalor.stock.module.trade

import com.fentalor.stock.module.trade.views.KeyboardBmpQuoteView
import com.fentalor.stock.module.trade.views.PriceTypeHelper
import com.fentalor.stock.module.web.CommonWebViewActivity
import com.fentalor.stock.views.TradeInputViewV3
import com.fentalor.stock.views.keyboard.Keyboard
import com.yx.basic.common.HttpDomainPath

/**
 * Handles the actions of the KeyboardBmpQuoteView.
 */
 class QuoteActionHandler(
    private val inputView: TradeInputViewV3,
    private val fragment: BaseTradeOrderFragment
) : (KeyboardBmpQuoteView.ContactItem) -> Unit {
    override fun invoke(item: KeyboardBmpQuoteView.ContactItem) {
        handleQuoteAction(item)
    }

    private fun handleQuoteAction(it: KeyboardBmpQuoteView.ContactItem) {
        inputView.clickedAdd = false
        inputView.clickedSub = false
        when (it) {
            // Opens the page with an empty title. requireContext means the fragment must be
            // attached when this runs.
            KeyboardBmpQuoteView.ContactItem.Quotes -> {
                CommonWebViewActivity.start(
                    fragment.requireContext(),
                    "",
                    HttpDomainPath.buildWebUrl("/transaction/marketing/quotes.html#/index")
                )
                Keyboard.close()
            }
            KeyboardBmpQuoteView.ContactItem.Last -> {
                // Uses type code "5", the same code FollowTypeHandler uses for FollowMarket.
                val priceType = PriceTypeHelper.PriceType.fromType("5")
                fragment.fillPriceFromQuote(priceType)
                Keyboard.close()
            }
            KeyboardBmpQuoteView.ContactItem.Refresh -> {
                // Refresh is the only item that leaves the keyboard open.
                fragment.orderController.refresh(fragment.stock, true)
            }
        }
    }
}
