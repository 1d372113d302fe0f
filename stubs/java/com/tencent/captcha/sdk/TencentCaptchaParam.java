/* Stand-in for the Tencent captcha SDK (com.tencent.captcha.sdk, not served): one check's parameters. */
package com.tencent.captcha.sdk;

import android.webkit.WebView;

public final class TencentCaptchaParam {
    final String captchaAppid;

    private TencentCaptchaParam(String captchaAppid) {
        this.captchaAppid = captchaAppid;
    }

    public static final class Builder {
        private String captchaAppid;

        public Builder setWebView(WebView webView) {
            return this;
        }

        public Builder setCaptchaAppid(String captchaAppid) {
            this.captchaAppid = captchaAppid;
            return this;
        }

        public TencentCaptchaParam build() {
            return new TencentCaptchaParam(captchaAppid);
        }
    }
}
