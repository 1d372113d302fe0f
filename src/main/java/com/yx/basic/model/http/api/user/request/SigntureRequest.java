/*
 * Write-only body that ties a signature to an agreement and a stock: the agreement's name and
 * link, the signature value, risk tips text, and the stock's id and name.
 */
package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

/**
 * The user's signature on an agreement (US subscription).
 */
@Keep
public class SigntureRequest {
    private String agreementName;
    private String agreementUrl;
    /**
     * Each field stays null unless set, and none is checked, so whatever strings callers passed
     * are kept as they are.
     */
    private String autograph;
    private String riskTips;
    private String stockId;
    private String stockName;

    public void setAgreementName(String agreementName) {
        this.agreementName = agreementName;
    }

    public void setAgreementUrl(String agreementUrl) {
        this.agreementUrl = agreementUrl;
    }

    public void setAutograph(String autograph) {
        this.autograph = autograph;
    }

    public void setRiskTips(String riskTips) {
        this.riskTips = riskTips;
    }

    public void setStockId(String stockId) {
        this.stockId = stockId;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }
}
