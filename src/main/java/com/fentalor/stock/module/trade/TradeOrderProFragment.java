package com.fentalor.stock.module.trade;

import com.yx.quote.domainmodel.model.Stock;

import tradeconfig.TradeConfig;

/** The pro order form: the simple form plus the session and good-till rows. */
public class TradeOrderProFragment extends BaseTradeOrderFragment {

    public static TradeOrderProFragment newInstance(Stock stock, int actionType, TradeConfig config) {
        TradeOrderProFragment fragment = new TradeOrderProFragment();
        fragment.setArguments(buildArgs(stock, actionType, config));
        return fragment;
    }

    @Override
    protected boolean isProMode() {
        return true;
    }
}
