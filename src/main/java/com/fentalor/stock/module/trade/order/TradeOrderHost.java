package com.fentalor.stock.module.trade.order;

public interface TradeOrderHost {
    /**
     * TodayOrderFragment calls this after a modify, when its activity implements this interface.
     */
    default void refreshOrders() {
        refreshOrderList();
    }

    void setTitleText(CharSequence charSequence);

    /** The order book hands a tapped price here; it is the order's price text. */
    default void setSubtitleText(CharSequence charSequence) {
        setSupportText(charSequence);
    }

    String getMarket2();

    void onDialogDismiss();

    void setSupportText(CharSequence support);

    void onOrderReset();

    void clearInput();

    void refreshOrderList();
}
