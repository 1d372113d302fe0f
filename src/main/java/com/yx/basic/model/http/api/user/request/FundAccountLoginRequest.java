/*
 * Holds a fund account and password for login, plus a bioAuth value that can be set and read back.
 */
package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

/**
 * Login with a fund account and its (encrypted) password.
 */
@Keep
public class FundAccountLoginRequest {
    private String fundAccount;
    private String password;
    private String bioAuth;

    /**
     * Without arguments both fields stay null; they have no setters, so the other constructor is
     * the only way to fill them.
     */
    public FundAccountLoginRequest() {
    }

    public FundAccountLoginRequest(String fundAccount, String password) {
        this.fundAccount = fundAccount;
        this.password = password;
    }

    public String getBioAuth() {
        return bioAuth;
    }

    public void setBioAuth(String bioAuth) {
        this.bioAuth = bioAuth;
    }
}
