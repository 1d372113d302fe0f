/*
 * Read-only reply describing a one-time code: a random code, its type and its destination, all
 * held as strings.
 */
package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;

/**
 * A captcha sent for the mobile security code.
 */
@Keep
public class FlowSecurityCodeCaptchaResp {
    private String otpRandomCode;
    private String otpType;
    private String otpDestination;

    public String getOtpRandomCode() {
        return otpRandomCode;
    }

    public String getOtpType() {
        return otpType;
    }

    public String getOtpDestination() {
        return otpDestination;
    }
}
