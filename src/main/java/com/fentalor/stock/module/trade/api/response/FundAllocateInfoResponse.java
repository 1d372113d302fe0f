/*
 * Holds the list of accounts returned for moving funds. Each account exposes its number, its name,
 * its withdrawable balance as text and an assetProp code that three checks classify. The checks
 * compare assetProp with fixed codes and return false when it is null.
 */
package com.fentalor.stock.module.trade.api.response;

import androidx.annotation.Keep;
import java.util.List;

/** The accounts funds can be moved between, in one currency. */
@Keep
public class FundAllocateInfoResponse {
    private List<FundAllocateAccount> list;

    public List<FundAllocateAccount> getList() {
        return list;
    }

    public void setList(List<FundAllocateAccount> list) {
        this.list = list;
    }

    /** An account: number, kind (assetProp: 0 cash, M margin, C crypto) and what can be withdrawn. */
    @Keep
    public static class FundAllocateAccount {
        private String fundAccount;
        private String assetProp;
        private String accountName;
        private String withdrawBalance;

        public String getFundAccount() {
            return fundAccount;
        }

        public void setFundAccount(String fundAccount) {
            this.fundAccount = fundAccount;
        }

        public String getAssetProp() {
            return assetProp;
        }

        public void setAssetProp(String assetProp) {
            this.assetProp = assetProp;
        }

        public String getAccountName() {
            return accountName;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public String getWithdrawBalance() {
            return withdrawBalance;
        }

        public void setWithdrawBalance(String withdrawBalance) {
            this.withdrawBalance = withdrawBalance;
        }

        /**
         * The digit code needs no case folding, so plain equals is used; calling equals on the
         * literal keeps a null assetProp from throwing.
         */
        public boolean isCash() {
            return "0".equals(assetProp);
        }

        /**
         * Matches "M" or "m"; an account whose code matches none of the three checks, or is null,
         * counts as neither cash, margin nor crypto.
         */
        public boolean isMargin() {
            return "M".equalsIgnoreCase(assetProp);
        }

        public boolean isCrypto() {
            return "C".equalsIgnoreCase(assetProp);
        }
    }
}
