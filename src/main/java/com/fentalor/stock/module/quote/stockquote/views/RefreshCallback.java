package com.fentalor.stock.module.quote.stockquote.views;

/** Told whether pull-to-refresh may run: false while the user drags on a chart, true after. */
public interface RefreshCallback {
    void onRefreshEnable(boolean enable);
}
