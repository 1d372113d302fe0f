package com.fentalor.stock.module.quote.api.request;

import androidx.annotation.Keep;

/**
 * A page of the Stock Connect holding limit warnings of a market, from the offset.
 */
@Keep
public class UpperLimitWarnRequest {
    private String market;
    private String offset;
    private int count;

    public UpperLimitWarnRequest(String market, String offset, int count) {
        this.market = market;
        this.offset = offset;
        this.count = count;
    }

    public String getMarket() {
        return market;
    }

    public String getOffset() {
        return offset;
    }

    public int getCount() {
        return count;
    }
}
