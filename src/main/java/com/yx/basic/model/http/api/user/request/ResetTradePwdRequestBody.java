/*
 * Write-only body pairing a new trade password with a phone captcha; both stay null until their
 * setters run.
 */
package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

@Keep
public class ResetTradePwdRequestBody {
    private String newTraderPwd;
    private String phoneCaptcha;

    public void setNewTraderPwd(String newTraderPwd) {
        this.newTraderPwd = newTraderPwd;
    }

    public void setPhoneCaptcha(String phoneCaptcha) {
        this.phoneCaptcha = phoneCaptcha;
    }
}
