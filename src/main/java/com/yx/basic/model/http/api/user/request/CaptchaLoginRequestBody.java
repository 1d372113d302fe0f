/*
 * Collects one captcha request used for login, registration or binding: the account or phone with
 * its area code, the captcha and its type, the user type, a force-register flag, an inviter code,
 * and optional contact and display settings. Most fields are write-only; only the area code and
 * the user type can be read back.
 */
package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

/**
 * Login, register or counter binding by SMS captcha.
 */
@Keep
public class CaptchaLoginRequestBody {
    private String account;
    private String areaCode;
    private String phoneNumber;
    private String captcha;
    /**
     * Primitive int and boolean fields default to 0 and false when unset, so they always hold a
     * value, unlike the Integer fields below.
     */
    private int captchaType;
    private int userType;
    private boolean forceRegister;
    private String inviterCode;
    /**
     * Boxed Integer, so these opt-in flags and preferences can remain null when the caller leaves
     * them unset.
     */
    private Integer phoneSet;
    private Integer smsSet;
    private Integer emailSet;
    private Integer mailSet;
    private Integer languageHk;
    private Integer lineColorHk;
    private Integer quoteChartHk;

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setCaptchaType(int captchaType) {
        this.captchaType = captchaType;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setForceRegister(boolean forceRegister) {
        this.forceRegister = forceRegister;
    }

    public void setInviterCode(String inviterCode) {
        this.inviterCode = inviterCode;
    }

    public void setPhoneSet(Integer phoneSet) {
        this.phoneSet = phoneSet;
    }

    public void setSmsSet(Integer smsSet) {
        this.smsSet = smsSet;
    }

    public void setEmailSet(Integer emailSet) {
        this.emailSet = emailSet;
    }

    public void setMailSet(Integer mailSet) {
        this.mailSet = mailSet;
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
