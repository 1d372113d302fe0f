/* Stand-in for the Tencent captcha SDK (com.tencent.captcha.sdk, not served): the check's outcome. */
package com.tencent.captcha.sdk;

import org.json.JSONObject;

public interface TencentCaptchaCallback {
    /** basicInfo holds ret (0 = passed), ticket and randstr. */
    void finish(RetCode retCode, JSONObject basicInfo);

    void exception(Throwable throwable);
}
