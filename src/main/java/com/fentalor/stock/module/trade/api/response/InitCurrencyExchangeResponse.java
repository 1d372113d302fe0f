/*
 * Holds the server's answer for starting a currency exchange: amounts and limits as text, two
 * status codes, permission flags and a per-currency list of withdrawable balances. The four flag
 * fields have getters only. getWithdrawBalanceByCurrentType scans the per-currency list for the
 * requested currency and returns its balance.
 */
package com.fentalor.stock.module.trade.api.response;

import androidx.annotation.Keep;

import java.util.List;

/** The terms of a currency exchange: amounts of the quoted rate, limits and what can be withdrawn. */
@Keep
public class InitCurrencyExchangeResponse {
    private String sourceAmount;
    private String targetAmount;
    private String withdrawBalance;
    private String minApplyAmount;
    private String approveAmount;
    private String canApplyAmount;
    private int userStatus;
    private int accountStatus;
    private boolean canApplyExchangeFlag;
    private boolean canApplyExchangeDateFlag;
    private boolean canTradeInUS;
    private boolean canTradeInHK;
    private List<CurrencyBalance> withdrawBalanceList;

    public String getSourceAmount() {
        return sourceAmount;
    }

    public void setSourceAmount(String sourceAmount) {
        this.sourceAmount = sourceAmount;
    }

    public String getTargetAmount() {
        return targetAmount;
    }

    public void setTargetAmount(String targetAmount) {
        this.targetAmount = targetAmount;
    }

    public String getWithdrawBalance() {
        return withdrawBalance;
    }

    public void setWithdrawBalance(String withdrawBalance) {
        this.withdrawBalance = withdrawBalance;
    }

    public String getMinApplyAmount() {
        return minApplyAmount;
    }

    public void setMinApplyAmount(String minApplyAmount) {
        this.minApplyAmount = minApplyAmount;
    }

    public String getApproveAmount() {
        return approveAmount;
    }

    public void setApproveAmount(String approveAmount) {
        this.approveAmount = approveAmount;
    }

    public String getCanApplyAmount() {
        return canApplyAmount;
    }

    public void setCanApplyAmount(String canApplyAmount) {
        this.canApplyAmount = canApplyAmount;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public int getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(int accountStatus) {
        this.accountStatus = accountStatus;
    }

    public boolean isCanApplyExchangeFlag() {
        return canApplyExchangeFlag;
    }

    public boolean isCanApplyExchangeDateFlag() {
        return canApplyExchangeDateFlag;
    }

    public boolean isCanTradeInUS() {
        return canTradeInUS;
    }

    public boolean isCanTradeInHK() {
        return canTradeInHK;
    }

    public List<CurrencyBalance> getWithdrawBalanceList() {
        return withdrawBalanceList;
    }

    /** The withdrawable balance of one currency of the account, null when the answer has none. */
    public String getWithdrawBalanceByCurrentType(String moneyType) {
        // A null list, an empty list and a list with no matching entry all reach the null return
        // below.
        if (withdrawBalanceList != null) {
            for (CurrencyBalance balance : withdrawBalanceList) {
                // Null entries and entries without a currency are skipped. The match is exact and
                // case-sensitive, so "usd" does not find "USD", and a null moneyType argument
                // never matches.
                if (balance != null && balance.moneyType != null && balance.moneyType.equals(moneyType)) {
                    // Returns the first match, so if the list holds the same currency twice the
                    // later entry is ignored; the returned balance may itself be null.
                    return balance.withdrawBalance;
                }
            }
        }
        // Callers must handle null here, and a null result does not distinguish a missing list
        // from a missing currency.
        return null;
    }

    /** One currency's withdrawable balance. */
    @Keep
    public static class CurrencyBalance {
        /**
         * CurrencyBalance has getters only and no setters; the outer class's lookup reads these
         * private fields directly, which Java allows for a nested class.
         */
        private String moneyType;
        private String withdrawBalance;

        public String getMoneyType() {
            return moneyType;
        }

        public String getWithdrawBalance() {
            return withdrawBalance;
        }
    }
}
