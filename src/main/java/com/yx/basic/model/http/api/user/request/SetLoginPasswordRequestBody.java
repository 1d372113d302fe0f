/*
 * Body for setting a login password, with a phone captcha and a needCaptcha flag; only the
 * password can be read back.
 */
package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;

@Keep
public class SetLoginPasswordRequestBody {
    private String password;
    private String phoneCaptcha;
    /**
     * A primitive boolean, so it is false when never set.
     */
    private boolean needCaptcha;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhoneCaptcha(String phoneCaptcha) {
        this.phoneCaptcha = phoneCaptcha;
    }

    public void setNeedCaptcha(boolean needCaptcha) {
        this.needCaptcha = needCaptcha;
    }
}
