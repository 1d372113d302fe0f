package com.fentalor.stock.module.trade.order;

import app.lorrerel.LorreRelHelper;
import app.lorrerel.LorreRelItem;

import alrevan.AlreVanAdapter;

/**
 * Forwards deep-book taps to the activity only when it is a TradeOrderHost.
 */
class StallDeepListener implements AlreVanAdapter.AlreVanListener {
    final StallFragment stallFragment;

    StallDeepListener(StallFragment fragment) {
        this.stallFragment = fragment;
    }

    @Override
    public void onItemClick(LorreRelItem item) {
        // An item tap hands over the price and the formatted size as the quantity.
        if (stallFragment.getActivity() instanceof TradeOrderHost && item != null) {
            TradeOrderHost host = (TradeOrderHost) stallFragment.getActivity();
            host.setOrderBookPrice(item.getPriceText());
            host.setQuantityText(LorreRelHelper.formatNumber(item.getSize()));
        }
    }

    @Override
    public void onTextClick(CharSequence text) {
        if (stallFragment.getActivity() instanceof TradeOrderHost) {
            ((TradeOrderHost) stallFragment.getActivity()).setQuantityText(text);
        }
    }

    @Override
    public void onTextLongClick(CharSequence text) {
        if (stallFragment.getActivity() instanceof TradeOrderHost) {
            ((TradeOrderHost) stallFragment.getActivity()).setOrderBookPrice(text);
        }
    }
}
