package com.fentalor.stock.module.trade.views;

import android.text.TextUtils;

import java.util.List;

/**
 * The order types the order-type sheet lists for a stock's market, for both sides. With
 * useStockInfo the chosen stock trades at limit prices only (HK limit mode); that applies once a
 * stock is chosen, i.e. stockCode is not empty.
 */
public final class StockOrderTypeProvider {
    private StockOrderTypeProvider() {
    }

    @SuppressWarnings("unchecked")
    public static List<OrderTypePopup.OrderType> getDataWithStockMarket(String market, boolean useStockInfo, String stockCode) {
        boolean limitOnly = useStockInfo && !TextUtils.isEmpty(stockCode);
        return (List<OrderTypePopup.OrderType>) OrderTypePopup.buildOrderTypes(market, 0, limitOnly, false, false);
    }
}
