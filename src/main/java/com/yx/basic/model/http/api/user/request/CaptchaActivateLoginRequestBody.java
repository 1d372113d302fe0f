package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

/**
 * Write-only body for a captcha login that also carries an identity code and three display
 * preferences; its fields have setters but no getters.
 */
@Keep
public class CaptchaActivateLoginRequestBody {
    private String areaCode;
    private String phoneNumber;
    private String captcha;
    private String identifyCode;
    /**
     * These three are boxed Integer, so each can stay null when the caller does not set that
     * preference, whereas an int would default to zero.
     */
    private Integer languageHk;
    private Integer lineColorHk;
    private Integer quoteChartHk;

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setIdentifyCode(String identifyCode) {
        this.identifyCode = identifyCode;
    }

    public void setLanguageHk(Integer languageHk) {
        this.languageHk = languageHk;
    }

    public void setLineColorHk(Integer lineColorHk) {
        this.lineColorHk = lineColorHk;
    }

    public void setQuoteChartHk(Integer quoteChartHk) {
        this.quoteChartHk = quoteChartHk;
    }
}
