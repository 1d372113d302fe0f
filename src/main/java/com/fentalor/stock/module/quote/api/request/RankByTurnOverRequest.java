/*
 * An immutable request, set once in the constructor, holding the direction, the market, the
 * trading day and a page window of offset and count. Unlike the capital flow ranking request, it
 * has no sort fields.
 */
package com.fentalor.stock.module.quote.api.request;

import androidx.annotation.Keep;

/**
 * A page of the Stock Connect turnover ranking of a trading day (0 the latest).
 */
@Keep
public class RankByTurnOverRequest {
    /**
     * true for northbound, false for southbound.
     */
    private boolean north;
    private String market;
    private long tradeDate;
    private int offset;
    private int count;

    public RankByTurnOverRequest(boolean north, String market, long tradeDate, int offset, int count) {
        this.north = north;
        this.market = market;
        this.tradeDate = tradeDate;
        this.offset = offset;
        this.count = count;
    }

    public boolean isNorth() {
        return north;
    }

    public String getMarket() {
        return market;
    }

    public long getTradeDate() {
        return tradeDate;
    }

    public int getOffset() {
        return offset;
    }

    public int getCount() {
        return count;
    }
}
