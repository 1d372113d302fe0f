/*
 * Write-only registration body holding a phone with area code, a captcha, a password, a
 * third-party id, a source code and a user type; only the user type can be read back.
 */
package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

@Keep
public class RegisterRequestBody {
    private String areaCode;
    private String phoneNumber;
    private String captcha;
    private String password;
    private String thirdPartyId;
    /**
     * Both ints default to 0 when their setters are not called.
     */
    private int source;
    private int userType;

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setThirdPartyId(String thirdPartyId) {
        this.thirdPartyId = thirdPartyId;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
