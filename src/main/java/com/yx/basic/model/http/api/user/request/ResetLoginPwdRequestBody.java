/*
 * Write-only body for resetting a login password by phone, holding the area code, the number, the
 * phone captcha, the new password and a user type.
 */
package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

@Keep
public class ResetLoginPwdRequestBody {
    private String areaCode;
    private String phoneNumber;
    private String phoneCaptcha;
    private String password;
    /**
     * Because this is an int, it is 0 rather than absent when never set.
     */
    private int userType;

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPhoneCaptcha(String phoneCaptcha) {
        this.phoneCaptcha = phoneCaptcha;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
