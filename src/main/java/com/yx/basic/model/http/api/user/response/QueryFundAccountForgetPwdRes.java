/*
 * Read-only holder of the area code, phone number and email that a fund account's reset captcha
 * can go to; each is null when the response leaves it out.
 */
package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;

/**
 * Where a fund account's password-reset captcha goes.
 */
@Keep
public class QueryFundAccountForgetPwdRes {
    private String areaCode;
    private String phoneNumber;
    private String email;

    public String getAreaCode() {
        return areaCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }
}
