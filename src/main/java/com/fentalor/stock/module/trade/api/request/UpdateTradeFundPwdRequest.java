/*
 * Mutable holder for a trade password change: the old and new password plus the account they
 * belong to.
 */
package com.fentalor.stock.module.trade.api.request;

import androidx.annotation.Keep;

/** A trade password change; passwords are sent encrypted, account names a sub-account. */
@Keep
public class UpdateTradeFundPwdRequest {
    /**
     * Stored exactly as set; this class does no encrypting, so callers must pass values that are
     * already encrypted.
     */
    private String oldPassword;
    private String password;
    private String account;

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
