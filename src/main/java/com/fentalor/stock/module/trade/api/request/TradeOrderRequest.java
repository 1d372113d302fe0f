/*
 * Immutable page request for the order history, built in one constructor call; of its values, only
 * the paging ones can be read back through getters.
 */
package com.fentalor.stock.module.trade.api.request;

import androidx.annotation.Keep;

/** A page of the order history: date range (yyyyMMdd) or dateFlag, market, status and stock filters. */
@Keep
public class TradeOrderRequest {
    private final String startDate;
    private final String endDate;
    private final String dateFlag;
    private final String market;
    private final String status;
    private final int pageNum;
    private final int pageSize;
    private final String symbol;

    /**
     * Five String filters come before the two int paging values and the symbol; swapped String
     * arguments still compile, so the order must match this signature.
     */
    public TradeOrderRequest(String startDate, String endDate, String dateFlag, String market, String status,
                             int pageNum, int pageSize, String symbol) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.dateFlag = dateFlag;
        this.market = market;
        this.status = status;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.symbol = symbol;
    }

    public int getPageNum() {
        return pageNum;
    }

    public int getPageSize() {
        return pageSize;
    }
}
