package com.fentalor.stock.module.quote.view.stockdetail;

import com.yx.basic.common.SingleManager;

import event.QuoteRefreshEvent;

/** Stock detail pages' shared actions. */
public final class StockDetailHelper {

    private StockDetailHelper() {
    }

    /** Asks the open stock quote pages to load their quotes again. */
    public static void refresh() {
        SingleManager.getRxBus().post(new QuoteRefreshEvent());
    }
}
