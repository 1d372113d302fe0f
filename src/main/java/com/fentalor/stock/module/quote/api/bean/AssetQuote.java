package com.fentalor.stock.module.quote.api.bean;

import androidx.annotation.Keep;

/**
 * A security with its quote; prices are integers scaled by 10^priceBase, pctchng is in 1/100 %.
 */
@Keep
public class AssetQuote extends AssetBase {
    private long latestPrice;
    private long netchng;
    private long pctchng;
    private int priceBase;

    public long getLatestPrice() {
        return latestPrice;
    }

    public long getNetchng() {
        return netchng;
    }

    public long getPctchng() {
        return pctchng;
    }

    public int getPriceBase() {
        return priceBase;
    }
}
