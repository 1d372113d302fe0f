package com.fentalor.stock.module.quote.api.response;

import androidx.annotation.Keep;

/**
 * A market's turnover today and the part of it traded in warrants and CBBCs, amounts scaled by
 * 10^priceBase; time (yyyyMMddHHmmss) is when the figures were taken.
 */
@Keep
public class WarrantAmount {
    public int priceBase;
    public long time;
    public long marketAmount;
    public long warrantAmount;
    public long cbbcAmount;

    /** Warrant plus CBBC turnover as a percentage of the market turnover, 0 when it has none. */
    public double derivativeRatio() {
        return marketAmount <= 0 ? 0 : (warrantAmount + cbbcAmount) * 100.0 / marketAmount;
    }
}
