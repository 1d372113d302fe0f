/*
 * Carries one transfer between two accounts: an amount with its currency, plus an account number
 * and type for each of the inbound and outbound sides. It uses plain getters and setters with no
 * checks.
 */
package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

/**
 * A fund transfer between two of the user's accounts.
 */
@Keep
public class ApplyAllocateRequest {
    /**
     * Kept as a String rather than a number, so the text is stored exactly as given, with no
     * rounding or parsing. Nothing here checks that it is positive or well formed.
     */
    private String amount;
    private String currencyLocal;
    private String inAccountNo;
    private String inAccountType;
    private String outAccountNo;
    private String outAccountType;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrencyLocal() {
        return currencyLocal;
    }

    public void setCurrencyLocal(String currencyLocal) {
        this.currencyLocal = currencyLocal;
    }

    public String getInAccountNo() {
        return inAccountNo;
    }

    public void setInAccountNo(String inAccountNo) {
        this.inAccountNo = inAccountNo;
    }

    public String getInAccountType() {
        return inAccountType;
    }

    public void setInAccountType(String inAccountType) {
        this.inAccountType = inAccountType;
    }

    public String getOutAccountNo() {
        return outAccountNo;
    }

    public void setOutAccountNo(String outAccountNo) {
        this.outAccountNo = outAccountNo;
    }

    public String getOutAccountType() {
        return outAccountType;
    }

    public void setOutAccountType(String outAccountType) {
        this.outAccountType = outAccountType;
    }
}
