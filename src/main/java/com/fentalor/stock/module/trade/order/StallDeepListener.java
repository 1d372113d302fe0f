/*
 * Relays taps from the order-book depth view to the hosting trade screen: an item tap fills both
 * price and quantity, a text tap fills the quantity, and a long press fills the price. Each
 * handler acts only when the fragment's activity implements TradeOrderHost, so taps made while
 * detached or under another activity are ignored.
 */
package com.fentalor.stock.module.trade.order;

import app.lorrerel.DeepHelper;
import app.lorrerel.DeepItem;

import alrevan.DeepAdapter;

class StallDeepListener implements DeepAdapter.DeepListener {
    final StallFragment stallFragment;

    StallDeepListener(StallFragment fragment) {
        this.stallFragment = fragment;
    }

    @Override
    public void onItemClick(DeepItem item) {
        // An item tap hands over the price and the formatted size as the quantity.
        if (stallFragment.getActivity() instanceof TradeOrderHost && item != null) {
            TradeOrderHost host = (TradeOrderHost) stallFragment.getActivity();
            host.setOrderBookPrice(item.getPriceText());
            host.setQuantityText(DeepHelper.formatNumber(item.getSize()));
        }
    }

    @Override
    public void onTextClick(CharSequence text) {
        if (stallFragment.getActivity() instanceof TradeOrderHost) {
            ((TradeOrderHost) stallFragment.getActivity()).setQuantityText(text);
        }
    }

    /**
     * Unlike the plain text tap, a long press routes the same text to the price field instead of
     * the quantity.
     */
    @Override
    public void onTextLongClick(CharSequence text) {
        if (stallFragment.getActivity() instanceof TradeOrderHost) {
            ((TradeOrderHost) stallFragment.getActivity()).setOrderBookPrice(text);
        }
    }
}
