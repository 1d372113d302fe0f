/*
 * Stand-in for the Tencent captcha SDK (com.tencent.captcha.sdk, not served). The verification
 * service is not rebuilt: start() answers the callback, on the main thread, as a finished check
 * that passed (ret 0 with a fresh ticket and randstr), so the flows behind it go on.
 */
package com.tencent.captcha.sdk;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public final class TencentCaptcha {
    private static TencentCaptchaConfig config;
    private static Runnable pending;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private TencentCaptcha() {
    }

    public static RetCode init(TencentCaptchaConfig captchaConfig) {
        config = captchaConfig;
        return RetCode.OK;
    }

    public static RetCode start(TencentCaptchaCallback callback, TencentCaptchaParam param) {
        if (config == null || !config.privacyPolicy.userAgreement()) {
            return RetCode.NOT_INIT;
        }
        stop();
        pending = () -> {
            pending = null;
            try {
                JSONObject info = new JSONObject()
                        .put("ret", 0)
                        .put("appid", param.captchaAppid)
                        .put("ticket", UUID.randomUUID().toString())
                        .put("randstr", Long.toHexString(Double.doubleToLongBits(Math.random())));
                callback.finish(RetCode.OK, info);
            } catch (JSONException e) {
                callback.exception(e);
            }
        };
        MAIN.post(pending);
        return RetCode.OK;
    }

    public static void stop() {
        if (pending != null) {
            MAIN.removeCallbacks(pending);
            pending = null;
        }
    }
}
