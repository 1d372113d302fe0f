package com.fentalor.stock.module.trade;

import com.yx.quote.domainmodel.model.Stock;

import tradeconfig.TradeConfig;

/** The simple order form: stock, order type, price, quantity, buy and sell. */
public class TradeOrderSimpleFragment extends BaseTradeOrderFragment {

    public static TradeOrderSimpleFragment newInstance(Stock stock, int actionType, TradeConfig config) {
        TradeOrderSimpleFragment fragment = new TradeOrderSimpleFragment();
        fragment.setArguments(buildArgs(stock, actionType, config));
        return fragment;
    }

    @Override
    protected boolean isProMode() {
        return false;
    }
}
