package com.fentalor.stock.module.trade.order;

import app.lorrerel.DeepHelper;
import app.lorrerel.DeepItem;

import alrevan.DeepAdapter;

/**
 * Forwards deep-book taps to the activity only when it is a TradeOrderHost.
 */
class StallDeepListener implements DeepAdapter.DeepListener {
    final StallFragment stallFragment;

    StallDeepListener(StallFragment fragment) {
        this.stallFragment = fragment;
    }

    @Override
    public void onItemClick(DeepItem item) {
        // An item tap sets the price as subtitle and the formatted size as title.
        if (stallFragment.getActivity() instanceof TradeOrderHost && item != null) {
            TradeOrderHost host = (TradeOrderHost) stallFragment.getActivity();
            host.setSubtitleText(item.getPriceText());
            host.setTitleText(DeepHelper.formatNumber(item.getSize()));
        }
    }

    @Override
    public void onTextClick(CharSequence text) {
        if (stallFragment.getActivity() instanceof TradeOrderHost) {
            ((TradeOrderHost) stallFragment.getActivity()).setTitleText(text);
        }
    }

    @Override
    public void onTextLongClick(CharSequence text) {
        if (stallFragment.getActivity() instanceof TradeOrderHost) {
            ((TradeOrderHost) stallFragment.getActivity()).setSubtitleText(text);
        }
    }
}
