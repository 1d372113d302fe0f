/*
 * Callback from a trade presenter to its screen: most default methods forward to one screen
 * method, so an implementer usually overrides the screen side. Reset and loading hooks lead to the
 * login check and the order-list and trade-info refreshes, quote hooks to the notify methods, tab
 * selection to updateFrom and loaded data to the matching loaded methods. The notify and clear
 * hooks default to doing nothing.
 */
package com.fentalor.stock.module.trade.order;

import com.fentalor.stock.module.trade.api.response.ModifyRangeResponse;
import com.fentalor.stock.module.trade.api.response.StockTradeInfo;
import com.fentalor.stock.module.trade.api.response.TradeQuantityResponse;
import com.yx.quote.conduct.http.api.StockID;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import java.util.List;

public interface TradeViewCallback {

    /** Presenter hooks below forward to the screen callbacks further down. */
    default void onTradeReset() {
        onTradeLoginCheck();
    }

    default void showLoading() {
        refreshOrderList();
    }

    default void hideLoading() {
        refreshTradeInfo();
    }

    void onModifyRangeLoaded(ModifyRangeResponse response);

    void onOrderReset();

    default void onQuantityLoaded(TradeQuantityResponse response) {
        onTradeQuantityLoaded(response);
    }

    /**
     * This one-argument overload goes to onNewQuoteNotify, while the two-argument onQuoteChanged
     * below is abstract and is reached through onQuoteReady.
     */
    default void onQuoteChanged(QuoteInfo quoteInfo) {
        onNewQuoteNotify(quoteInfo);
    }

    default void onQuoteReady(QuoteInfo quoteInfo, boolean isInitial) {
        onQuoteChanged(quoteInfo, isInitial);
    }

    default void onQuoteUpdated(QuoteInfo quoteInfo) {
        onQuoteUpdatedNotify(quoteInfo);
    }

    /**
     * Routed to the same notify method as onQuoteUpdated, so an implementer cannot tell the two
     * apart there.
     */
    default void onSecondQuoteChanged(QuoteInfo quoteInfo) {
        onQuoteUpdatedNotify(quoteInfo);
    }

    default void onTabSelected(int index) {
        updateFrom(index);
    }

    default void onStockInfoLoaded(StockTradeInfo stockInfo) {
        onStockTradeInfoLoaded(stockInfo);
    }

    @SuppressWarnings("unchecked")
    default void onOrdersLoaded(List orders) {
        // The cast checks no elements; a non-StockID item only fails with ClassCastException when
        // it is read as a StockID.
        onGreyStocksLoaded((List<StockID>) orders);
    }

    /** Runs after each main quote frame (or a failed or empty one); the quote itself already went to onQuoteChanged. */
    default void onPreSubmit() {
    }

    void onTradeQuantityLoaded(TradeQuantityResponse response);

    void onStockTradeInfoLoaded(StockTradeInfo stockTradeInfo);

    /** A main-stream quote; included is true for the first (requested) frame. */
    void onQuoteChanged(QuoteInfo quoteInfo, boolean included);

    void onDialogDismiss();

    void refreshTradeInfo();

    void onTradeLoginCheck();

    void updateFrom(int from);

    void refreshOrderList();

    default void onQuoteUpdatedNotify(QuoteInfo quoteInfo) {
    }

    default void onNewQuoteNotify(QuoteInfo quoteInfo) {
    }

    default void onQuoteCleared() {
    }

    default void onGreyStocksLoaded(List<StockID> stockIDS) {
    }
}
