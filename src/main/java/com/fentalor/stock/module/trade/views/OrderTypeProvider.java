package com.fentalor.stock.module.trade.views;

import java.util.List;

/** The order types a market offers (see OrderTypePopup.buildOrderTypes), and a smart order's price type. */
public final class OrderTypeProvider {
    private OrderTypeProvider() {
    }

    @SuppressWarnings("unchecked")
    public static List<OrderTypePopup.OrderType> getDataWithStockMarket(String market, int orderSide, boolean hkLimitMode,
                                                                        boolean bulkActionOnly, boolean showUsLimitOrder) {
        return (List<OrderTypePopup.OrderType>) OrderTypePopup.buildOrderTypes(market, orderSide, hkLimitMode, bulkActionOnly, showUsLimitOrder);
    }

    /** A smart order's price type: its code (see SmartPriceType) and name. */
    public static class OrderType extends com.fentalor.stock.module.trade.views.OrderType.OrderTypeBean {
        public OrderType(String code, String name) {
            super(code, name);
        }
    }
}
