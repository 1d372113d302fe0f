package com.yx.basic.model.http.api.user.response;

import androidx.annotation.Keep;

/**
 * A captcha was sent; in test environments the server may return it.
 */
@Keep
public class CaptchaResponse {
    private String captcha;

    public String getCaptcha() {
        return captcha;
    }
}
