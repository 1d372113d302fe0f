package com.fentalor.stock.module.quote.api.bean;

import androidx.annotation.Keep;

/**
 * A security named in the derivative market data: its market, symbol and name.
 */
@Keep
public class AssetBase {
    private String market;
    private String symbol;
    private String name;

    public String getMarket() {
        return market;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getName() {
        return name;
    }
}
