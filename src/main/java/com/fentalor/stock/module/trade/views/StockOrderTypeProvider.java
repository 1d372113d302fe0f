package com.fentalor.stock.module.trade.views;

import android.text.TextUtils;

import java.util.List;

/**
 * The order types the order-type sheet lists for a stock's market, for the side of the order form
 * that opens it (setOrderSide). With useStockInfo the chosen stock trades at limit prices only (HK
 * limit mode); that applies once a stock is chosen, i.e. stockCode is not empty.
 */
public final class StockOrderTypeProvider {
    /** 1 buy, 2 sell, as buildOrderTypes takes the side. */
    private static int orderSide;

    private StockOrderTypeProvider() {
    }

    /** The form's side, before it asks its sheet for the types. */
    public static void setOrderSide(int side) {
        orderSide = side;
    }

    @SuppressWarnings("unchecked")
    public static List<OrderTypePopup.OrderType> getDataWithStockMarket(String market, boolean useStockInfo, String stockCode) {
        boolean limitOnly = useStockInfo && !TextUtils.isEmpty(stockCode);
        return (List<OrderTypePopup.OrderType>) OrderTypePopup.buildOrderTypes(market, orderSide, limitOnly, false, false);
    }
}
