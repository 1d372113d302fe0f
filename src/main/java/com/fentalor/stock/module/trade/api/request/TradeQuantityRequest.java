/*
 * Mutable holder for a buyable or sellable quantity query: market and symbol name the stock, and
 * price, order type and trading period describe the planned order.
 */
package com.fentalor.stock.module.trade.api.request;

import androidx.annotation.Keep;

/** Asks how many shares can be bought or sold at a price. */
@Keep
public class TradeQuantityRequest {
    private String market;
    private String symbol;
    /**
     * A double that reads 0.0 until setEntrustPrice runs; as in EntrustOrderRequest, the price is
     * held as a binary double.
     */
    private double entrustPrice;
    /**
     * Order type and trading period are free strings, stored as given without checking.
     */
    private String entrustProp;
    private String tradePeriod;

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public double getEntrustPrice() {
        return entrustPrice;
    }

    public void setEntrustPrice(double entrustPrice) {
        this.entrustPrice = entrustPrice;
    }

    public String getEntrustProp() {
        return entrustProp;
    }

    public void setEntrustProp(String entrustProp) {
        this.entrustProp = entrustProp;
    }

    public String getTradePeriod() {
        return tradePeriod;
    }

    public void setTradePeriod(String tradePeriod) {
        this.tradePeriod = tradePeriod;
    }
}
