package com.fentalor.stock.module.trade.order;

public interface TradeOrderHost {
    /**
     * TodayOrderFragment calls this after a modify, when its activity implements this interface.
     */
    default void refreshOrders() {
        refreshOrderList();
    }

    void setQuantityText(CharSequence quantity);

    /** The order book hands a tapped price here; it is the order's price text. */
    default void setOrderBookPrice(CharSequence price) {
        setPriceText(price);
    }

    String getEnteredPrice();

    void onDialogDismiss();

    void setPriceText(CharSequence price);

    void onOrderReset();

    void clearInput();

    void refreshOrderList();
}
