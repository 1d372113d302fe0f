/*
 * Write-only body holding a phone number, its area code and a captcha; all three stay null until
 * set.
 */
package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

@Keep
public class ReplacePhoneRequestBody {
    private String areaCode;
    private String phoneNumber;
    private String captcha;

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }
}
