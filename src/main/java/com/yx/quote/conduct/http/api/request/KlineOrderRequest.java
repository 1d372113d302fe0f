/*
 * Holds a chart events query with no setters: all five fields are final and set only in the
 * constructor, then read back through getters.
 */
package com.yx.quote.conduct.http.api.request;

/** A chart's events query: the security, the chart type ("timeline1Day", "kline1Day", ...) and the date range. */
public class KlineOrderRequest {
    private final String market;
    private final String code;
    private final String type;
    /**
     * startDate and endDate are passed through unchanged as longs; the constructor does not
     * compare them or check their range.
     */
    private final long startDate;
    private final long endDate;

    public KlineOrderRequest(String market, String code, String type, long startDate, long endDate) {
        this.market = market;
        this.code = code;
        this.type = type;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public String getMarket() {
        return market;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }
}
