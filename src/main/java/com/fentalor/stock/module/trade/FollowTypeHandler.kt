/*
 * Maps a chosen price-follow option onto a price type, and has the fragment fill the price from
 * the quote. It first clears the input view's add and subtract click flags, and it closes the
 * keyboard afterwards for every option.
 */
package com.fentalor.stock.module.trade

import com.fentalor.stock.module.trade.views.PriceTypeHelper
import com.fentalor.stock.views.TradeInputViewV3
import com.fentalor.stock.views.keyboard.Keyboard
import mod.TradeSettings as PriceFollowHelper

/**
 * Applies the price type that matches the chosen follow type.
 */
 class FollowTypeHandler(
    private val inputView: TradeInputViewV3,
    private val fragment: BaseTradeOrderFragment
) : (PriceFollowHelper.PriceTypeItem) -> Unit {
    override fun invoke(item: PriceFollowHelper.PriceTypeItem) {
        handleFollowAction(item)
    }

    private fun handleFollowAction(it: PriceFollowHelper.PriceTypeItem) {
        // The follow type is taken from the item's first component.
        val (followType) = it
        inputView.clickedAdd = false
        inputView.clickedSub = false
        // FollowAsk1, FollowBid1 and FollowMarket each map to their own type code. Any other
        // follow type fills nothing, but the flags are still reset and the keyboard still closes.
        if (followType == PriceFollowHelper.PriceFollowType.FollowAsk1) {
            val priceType = PriceTypeHelper.PriceType.fromType("3")
            fragment.fillPriceFromQuote(priceType)
        } else if (followType == PriceFollowHelper.PriceFollowType.FollowBid1) {
            val priceType = PriceTypeHelper.PriceType.fromType("1")
            fragment.fillPriceFromQuote(priceType)
        } else if (followType == PriceFollowHelper.PriceFollowType.FollowMarket) {
            val priceType = PriceTypeHelper.PriceType.fromType("5")
            fragment.fillPriceFromQuote(priceType)
        }
        Keyboard.close()
    }
}
