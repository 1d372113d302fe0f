/*
 * Write-only body carrying a captcha and a password, both null until set.
 */
package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

@Keep
public class VerifyReplaceRequestBody {
    private String captcha;
    private String password;

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
