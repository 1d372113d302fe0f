/* Stand-in for the Tencent captcha SDK (com.tencent.captcha.sdk, not served): SDK settings. */
package com.tencent.captcha.sdk;

import android.content.Context;

public final class TencentCaptchaConfig {
    final ITencentCaptchaPrivacyPolicy privacyPolicy;

    private TencentCaptchaConfig(ITencentCaptchaPrivacyPolicy privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

    public interface ITencentCaptchaPrivacyPolicy {
        boolean userAgreement();
    }

    public interface ICaptchaDeviceInfoProvider {
        String getAndroidId();
    }

    public static final class Builder {
        private final ITencentCaptchaPrivacyPolicy privacyPolicy;

        public Builder(Context context, ITencentCaptchaPrivacyPolicy privacyPolicy, ICaptchaDeviceInfoProvider deviceInfoProvider) {
            this.privacyPolicy = privacyPolicy;
        }

        public TencentCaptchaConfig build() {
            return new TencentCaptchaConfig(privacyPolicy);
        }
    }
}
