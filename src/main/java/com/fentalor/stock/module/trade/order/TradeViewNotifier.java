/*
 * Each method returns at once without touching its arguments, so a null callback or null data
 * causes no error, and none of these calls reaches any TradeViewCallback method such as
 * onQuoteChanged.
 */
package com.fentalor.stock.module.trade.order;

import com.fentalor.stock.module.trade.api.response.ModifyRangeResponse;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import java.util.List;

/**
 * No-op hooks taking a {@link TradeViewCallback}.
 */
public abstract class TradeViewNotifier {


    public static void notifyRefreshStart(TradeViewCallback callback) {
    }

    public static void notifyRefreshEnd(TradeViewCallback callback) {
    }

    public static void notifyQuoteUpdated(TradeViewCallback callback, QuoteInfo quoteInfo) {
    }

    public static void notifyModifyRange(TradeViewCallback callback, ModifyRangeResponse response) {
    }

    public static void notifyQuoteChanged(TradeViewCallback callback, QuoteInfo quoteInfo) {
    }


    public static void notifyOrdersLoaded(TradeViewCallback callback, List orders) {
    }

}
