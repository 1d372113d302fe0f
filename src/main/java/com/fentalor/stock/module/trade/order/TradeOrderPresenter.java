/*
 * Maps the order screen's presenter interface onto OrderPresenter's loading and subscription
 * steps, keeping the view callback and the current market. Setting a market updates the HK
 * restriction and reloads the price gap table for it. Choosing a stock first sets its market, then
 * selects the stock and subscribes to its quote.
 */
package com.fentalor.stock.module.trade.order;

import android.text.TextUtils;

import com.yx.basic.base.BaseActivity;
import com.yx.quote.domainmodel.model.Stock;

/** The order entry screen's presenter: OrderPresenter's work under the screen's calls. */
public class TradeOrderPresenter extends OrderPresenter implements ITradeOrderPresenter {
    private final TradeViewCallback callback;
    private String market;

    public TradeOrderPresenter(TradeViewCallback view) {
        super(view);
        this.callback = view;
    }

    @Override
    public void subscribeStock(Stock stock, boolean isForceRefresh) {
        // A null stock is ignored, with no market change and no subscription.
        if (stock == null) {
            return;
        }
        setMarket(stock.getMarket());
        onStockSelected(stock);
        subscribeQuote(stock, isForceRefresh, 1);
    }

    @Override
    public void refresh(Stock stock, boolean isForceRefresh) {
        subscribeQuote(stock, isForceRefresh, 1);
    }

    @Override
    public void refresh() {
        loadTradeStatus();
    }

    @Override
    public void resetQuote() {
        // Streams are cancelled before the view is told the quote is cleared.
        cancelQuoteStreams();
        callback.onQuoteCleared();
    }

    @Override
    public void setMarket(String market) {
        // A null or empty market is dropped, so the previous market and its tables stay in place.
        if (TextUtils.isEmpty(market)) {
            return;
        }
        this.market = market;
        updateHkRestriction(market);
        loadPriceGapTable(market);
    }

    /** Used only while no market is set yet. */
    @Override
    public void setDefaultMarket(String market) {
        // Once any market has been set, later defaults do nothing.
        if (TextUtils.isEmpty(this.market)) {
            setMarket(market);
        }
    }

    @Override
    public void requestGreyStocks(BaseActivity activity) {
        loadGreyIpo(activity);
    }

    @Override
    public void destroy() {
        releaseSubscriptions();
    }
}
