/*
 * Holds six optional settings, three display preferences and three values tied to the trade
 * password, as boxed Integers that are set one at a time.
 */
package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

/**
 * The user's settings to change; only the fields set are sent.
 */
@Keep
public class UserConfigRequest {
    /**
     * Using Integer rather than int lets each setting stay null when untouched, instead of
     * defaulting to 0.
     */
    private Integer languageHk;
    private Integer lineColorHk;
    private Integer quoteChartHk;
    private Integer resetTradePasswordNotice;
    private Integer unlockTradePasswordNotice;
    private Integer tradeUnlockTime;

    public void setLanguageHk(Integer languageHk) {
        this.languageHk = languageHk;
    }

    public void setLineColorHk(Integer lineColorHk) {
        this.lineColorHk = lineColorHk;
    }

    public void setQuoteChartHk(Integer quoteChartHk) {
        this.quoteChartHk = quoteChartHk;
    }

    public void setResetTradePasswordNotice(Integer resetTradePasswordNotice) {
        this.resetTradePasswordNotice = resetTradePasswordNotice;
    }

    public void setUnlockTradePasswordNotice(Integer unlockTradePasswordNotice) {
        this.unlockTradePasswordNotice = unlockTradePasswordNotice;
    }

    /**
     * The only getter in this class. It returns null when setTradeUnlockTime was never called, so
     * unboxing the result to int without a check would throw.
     */
    public Integer getTradeUnlockTime() {
        return tradeUnlockTime;
    }

    public void setTradeUnlockTime(Integer tradeUnlockTime) {
        this.tradeUnlockTime = tradeUnlockTime;
    }
}
