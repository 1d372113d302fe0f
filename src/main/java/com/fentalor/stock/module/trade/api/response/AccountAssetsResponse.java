/*
 * Mutable holder for one market account's answer: currency, cash, market value, total and the
 * holdings list, with all amounts as Strings. Fields ending in Local are separate slots for values
 * the device works out, kept beside the answer values rather than replacing them.
 */
package com.fentalor.stock.module.trade.api.response;

import androidx.annotation.Keep;
import java.util.List;

/** The holdings and cash of one market's account. Fields ending in Local are worked out on the device. */
@Keep
public class AccountAssetsResponse {
    private String currency;
    /**
     * Amounts are Strings, so any sum or comparison needs parsing first, and a missing value is
     * null rather than zero.
     */
    private String cashBalance;
    private String marketValue;
    private String totalAsset;
    /**
     * Null when no holdings list was set, so callers must check before iterating.
     */
    private List<HoldInfo> holdInfos;
    private String marketLocal;
    /**
     * A primitive boolean, so it reads false until set.
     */
    private boolean fetchQuoteDataFlagLocal;
    private String totalAssetLocal;
    private String totalHoldingBalanceLocal;
    private String totalTodayProfitLocal;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCashBalance() {
        return cashBalance;
    }

    public void setCashBalance(String cashBalance) {
        this.cashBalance = cashBalance;
    }

    public String getMarketValue() {
        return marketValue;
    }

    public void setMarketValue(String marketValue) {
        this.marketValue = marketValue;
    }

    public String getTotalAsset() {
        return totalAsset;
    }

    public void setTotalAsset(String totalAsset) {
        this.totalAsset = totalAsset;
    }

    public List<HoldInfo> getHoldInfos() {
        return holdInfos;
    }

    public void setHoldInfos(List<HoldInfo> holdInfos) {
        this.holdInfos = holdInfos;
    }

    public String getMarketLocal() {
        return marketLocal;
    }

    public void setMarketLocal(String marketLocal) {
        this.marketLocal = marketLocal;
    }

    /**
     * Named with get rather than is, unlike the boolean getters of the request classes.
     */
    public boolean getFetchQuoteDataFlagLocal() {
        return fetchQuoteDataFlagLocal;
    }

    public void setFetchQuoteDataFlagLocal(boolean fetchQuoteDataFlagLocal) {
        this.fetchQuoteDataFlagLocal = fetchQuoteDataFlagLocal;
    }

    public String getTotalAssetLocal() {
        return totalAssetLocal;
    }

    public void setTotalAssetLocal(String totalAssetLocal) {
        this.totalAssetLocal = totalAssetLocal;
    }

    public String getTotalHoldingBalanceLocal() {
        return totalHoldingBalanceLocal;
    }

    public void setTotalHoldingBalanceLocal(String totalHoldingBalanceLocal) {
        this.totalHoldingBalanceLocal = totalHoldingBalanceLocal;
    }

    public String getTotalTodayProfitLocal() {
        return totalTodayProfitLocal;
    }

    public void setTotalTodayProfitLocal(String totalTodayProfitLocal) {
        this.totalTodayProfitLocal = totalTodayProfitLocal;
    }
}
