package com.fentalor.stock.module.trade.order;

public interface TradeOrderHost {
    /**
     * TodayOrderFragment calls this after a modify, when its activity implements this interface.
     */
    void refreshOrders();

    void setTitleText(CharSequence charSequence);

    void setSubtitleText(CharSequence charSequence);

    String getMarket2();

    void onDialogDismiss();
}
