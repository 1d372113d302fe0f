package com.fentalor.stock.module.trade.order;

import com.yx.basic.base.BaseActivity;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

/** What the order entry screen and its fragments ask of their presenter. */
public interface ITradeOrderPresenter extends TradeOrderActions {

    QuoteInfo getQuoteInfo(String stockId);

    /** Starts the quote, margin info and tick table of a stock. */
    void subscribeStock(Stock stock, boolean isForceRefresh);

    /** Quote of the stock again; force shows the refresh message. */
    void refresh(Stock stock, boolean isForceRefresh);

    /** Trade login status again. */
    void refresh();

    void resetQuote();

    void setMarket(String market);

    void setDefaultMarket(String market);

    void requestGreyStocks(BaseActivity activity);

    void destroy();
}
