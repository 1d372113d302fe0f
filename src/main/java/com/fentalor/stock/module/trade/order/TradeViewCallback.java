package com.fentalor.stock.module.trade.order;

import com.fentalor.stock.module.trade.api.response.ModifyRangeResponse;
import com.fentalor.stock.module.trade.api.response.StockTradeInfo;
import com.fentalor.stock.module.trade.api.response.TradeQuantityResponse;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import java.util.List;

/**
 * View-side callbacks. TradeViewNotifier's hooks accept this type but never invoke it.
 */
public interface TradeViewCallback {

    void onTradeReset();

    void showLoading();

    void hideLoading();

    void onModifyRangeLoaded(ModifyRangeResponse response);

    void onOrderReset();

    void onQuantityLoaded(TradeQuantityResponse response);

    void onQuoteChanged(QuoteInfo quoteInfo);

    void onQuoteReady(QuoteInfo quoteInfo, boolean isInitial);

    void onQuoteUpdated(QuoteInfo quoteInfo);

    void onTabSelected(int index);

    void onStockInfoLoaded(StockTradeInfo stockInfo);

    void onOrdersLoaded(List orders);

    void onPreSubmit();
}
