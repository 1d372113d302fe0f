package com.fentalor.stock.module.quote.api.request;

import androidx.annotation.Keep;

/**
 * The recent trading days of a market; type selects the calendar (0 the market's own, 2 HK
 * Stock Connect days).
 */
@Keep
public class TradeDayRequest {
    private String market;
    private int type;

    public TradeDayRequest(String market, int type) {
        this.market = market;
        this.type = type;
    }

    public String getMarket() {
        return market;
    }

    public int getType() {
        return type;
    }
}
