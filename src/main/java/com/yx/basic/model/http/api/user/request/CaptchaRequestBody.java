/*
 * Write-only body naming where a captcha goes, either a phone with area code or an email, together
 * with a client id, a captcha type and a user type.
 */
package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

/**
 * Asks the server to send a captcha by SMS or email.
 */
@Keep
public class CaptchaRequestBody {
    private String areaCode;
    private String phoneNumber;
    private String email;
    private String clientId;
    private int type;
    private int userType;
    /**
     * ticket and randStr are plain strings passed through as given; both stay null unless their
     * setters are called, while type and userType default to 0.
     */
    private String ticket;
    private String randStr;

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setRandStr(String randStr) {
        this.randStr = randStr;
    }
}
