/*
 * Holds one stock's market and symbol, a double marginRatio and two boolean flags; market and
 * symbol together identify the stock.
 */
package com.fentalor.stock.module.trade.api.response;

import androidx.annotation.Keep;

/** A stock's trading terms: margin ratio and whether it may be bought on margin or sold short. */
@Keep
public class StockTradeInfo {
    private String market;
    private String symbol;
    /**
     * Primitive double and boolean fields default to 0.0 and false, so a value that is never set
     * reads as a zero ratio or as not allowed rather than as unknown.
     */
    private double marginRatio;
    private boolean marginFlag;
    private boolean shortSellFlag;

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

    public double getMarginRatio() {
        return marginRatio;
    }

    public void setMarginRatio(double marginRatio) {
        this.marginRatio = marginRatio;
    }

    /**
     * The boolean getters use the get prefix instead of is, which some bean tools expect.
     */
    public boolean getMarginFlag() {
        return marginFlag;
    }

    public void setMarginFlag(boolean marginFlag) {
        this.marginFlag = marginFlag;
    }

    public boolean getShortSellFlag() {
        return shortSellFlag;
    }

    public void setShortSellFlag(boolean shortSellFlag) {
        this.shortSellFlag = shortSellFlag;
    }
}
