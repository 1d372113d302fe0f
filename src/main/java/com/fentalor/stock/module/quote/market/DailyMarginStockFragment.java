package com.fentalor.stock.module.quote.market;

import com.fentalor.stock.module.quote.optional.OptIntradayStockMarketFragment;

/** The daily-margin (intraday) stock list of one market: the intraday list, not in search mode. */
public final class DailyMarginStockFragment {
    private DailyMarginStockFragment() {
    }

    public static OptIntradayStockMarketFragment newInstance(String market) {
        return OptIntradayStockMarketFragment.Companion.newInstance(market, false);
    }
}
