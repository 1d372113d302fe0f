/* Stand-in for the Tencent captcha SDK (com.tencent.captcha.sdk, not served): result codes. */
package com.tencent.captcha.sdk;

public enum RetCode {
    OK(0), NOT_INIT(1);

    private final int code;

    RetCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
