/*
 * Mutable holder for one new order, filled field by field through its setters. A plain order needs
 * only market, symbol, side, price, quantity, order type and trading period; the condition fields
 * stay at their defaults unless set.
 */
package com.fentalor.stock.module.trade.api.request;

import androidx.annotation.Keep;

/** A new order: side B/S, price (0 = market price), quantity, order type (entrustProp), trading period; a condition or smart order adds its trigger. */
@Keep
public class EntrustOrderRequest {
    private String market;
    private String symbol;
    /**
     * The setter accepts any string as the side; nothing here restricts it to B or S.
     */
    private String entrustSide;
    /**
     * A double, so a price such as 0.1 is held only approximately; 0.0 is also what a price never
     * set reads as.
     */
    private double entrustPrice;
    /**
     * Quantity is a double, so nothing here stops a fractional share count.
     */
    private double entrustQty;
    private String entrustProp;
    private String tradePeriod;
    /**
     * conditionType, triggerPrice and expiryDate stay null, 0.0 and null when a plain order never
     * calls their setters.
     */
    private String conditionType;
    private double triggerPrice;
    private String expiryDate;
    /**
     * Reads false when setForceEntrustFlag is never called.
     */
    private boolean forceEntrustFlag;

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

    public String getEntrustSide() {
        return entrustSide;
    }

    public void setEntrustSide(String entrustSide) {
        this.entrustSide = entrustSide;
    }

    public double getEntrustPrice() {
        return entrustPrice;
    }

    public void setEntrustPrice(double entrustPrice) {
        this.entrustPrice = entrustPrice;
    }

    public double getEntrustQty() {
        return entrustQty;
    }

    public void setEntrustQty(double entrustQty) {
        this.entrustQty = entrustQty;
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

    public String getConditionType() {
        return conditionType;
    }

    public void setConditionType(String conditionType) {
        this.conditionType = conditionType;
    }

    public double getTriggerPrice() {
        return triggerPrice;
    }

    public void setTriggerPrice(double triggerPrice) {
        this.triggerPrice = triggerPrice;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public boolean isForceEntrustFlag() {
        return forceEntrustFlag;
    }

    public void setForceEntrustFlag(boolean forceEntrustFlag) {
        this.forceEntrustFlag = forceEntrustFlag;
    }
}
