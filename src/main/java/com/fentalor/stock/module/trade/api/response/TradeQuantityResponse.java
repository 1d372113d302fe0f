package com.fentalor.stock.module.trade.api.response;

import androidx.annotation.Keep;

/** How many shares can be bought and sold at requestPrice, and the cash that buys them. */
@Keep
public class TradeQuantityResponse {
    private long maxBuyQty;
    private long maxSellQty;
    private double cash;

    public long getMaxBuyQty() {
        return maxBuyQty;
    }

    public void setMaxBuyQty(long maxBuyQty) {
        this.maxBuyQty = maxBuyQty;
    }

    public long getMaxSellQty() {
        return maxSellQty;
    }

    public void setMaxSellQty(long maxSellQty) {
        this.maxSellQty = maxSellQty;
    }

    public double getCash() {
        return cash;
    }

    public void setCash(double cash) {
        this.cash = cash;
    }

    /** The price the quantities were asked for (set by the caller, not sent by the server). */
    public transient double requestPrice;
}
