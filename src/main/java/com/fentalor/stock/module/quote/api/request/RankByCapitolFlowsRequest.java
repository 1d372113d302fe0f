/*
 * An immutable request: the constructor sets all seven fields and only getters follow, so asking
 * for another page, day or sort order needs a new object.
 */
package com.fentalor.stock.module.quote.api.request;

import androidx.annotation.Keep;

/**
 * A page of the Stock Connect capital flow ranking of a trading day (0 the latest), northbound or
 * southbound, sorted by a column.
 */
@Keep
public class RankByCapitolFlowsRequest {
    /**
     * true asks for the northbound ranking, false for the southbound one.
     */
    private boolean north;
    private String market;
    private long tradeDate;
    private int offset;
    private int count;
    /**
     * sortMode is a plain int code for the sort column, and ascending gives the direction, with
     * false meaning descending.
     */
    private int sortMode;
    private boolean ascending;

    public RankByCapitolFlowsRequest(boolean north, String market, long tradeDate, int offset, int count, int sortMode, boolean ascending) {
        this.north = north;
        this.market = market;
        this.tradeDate = tradeDate;
        this.offset = offset;
        this.count = count;
        this.sortMode = sortMode;
        this.ascending = ascending;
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

    public int getSortMode() {
        return sortMode;
    }

    public boolean isAscending() {
        return ascending;
    }
}
