/*
 * Holds one currency pair with its rate as text; because the rate stays a String, callers parse it
 * and handle null or malformed values themselves.
 */
package com.fentalor.stock.module.trade.api.response;

import androidx.annotation.Keep;

/** A currency pair that can be exchanged, with its rate. */
@Keep
public class ExchangeRateResp {
    private String sourceCurrency;
    private String targetCurrency;
    /**
     * Kept as text, which keeps the exact digits received instead of rounding them into a double.
     */
    private String rate;

    public String getSourceCurrency() {
        return sourceCurrency;
    }

    public void setSourceCurrency(String sourceCurrency) {
        this.sourceCurrency = sourceCurrency;
    }

    public String getTargetCurrency() {
        return targetCurrency;
    }

    public void setTargetCurrency(String targetCurrency) {
        this.targetCurrency = targetCurrency;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }
}
