/*
 * Holds one page request for the condition order history: page number and size here, filters in
 * the nested Query; both classes are immutable once built and expose no getters.
 */
package com.fentalor.stock.module.trade.api.request;

import androidx.annotation.Keep;

/** A page of the condition order history, filtered by query. */
@Keep
public class ConditionTradeOrderRequest {
    private final int pageNum;
    private final int pageSize;
    private final Query query;

    public ConditionTradeOrderRequest(int pageNum, int pageSize, Query query) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.query = query;
    }

    @Keep
    public static class Query {
        private final String orderType;
        private final String dateFlag;
        private final String startDate;
        private final String endDate;
        private final String market;
        private final String status;
        private final String symbol;

        /**
         * All seven parameters are String, so a wrong argument order still compiles and files a
         * value under another filter; nulls are stored as given.
         */
        public Query(String orderType, String dateFlag, String startDate, String endDate, String market,
                     String status, String symbol) {
            this.orderType = orderType;
            this.dateFlag = dateFlag;
            this.startDate = startDate;
            this.endDate = endDate;
            this.market = market;
            this.status = status;
            this.symbol = symbol;
        }
    }
}
