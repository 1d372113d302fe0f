package com.yx.basic.utils;

import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.Global;
import com.zaldavex.safety.Safety;

import java.io.UnsupportedEncodingException;

/**
 * The app's signature check and RSA encryption, done by the native safety library.
 */
public final class SafetyUtil {

    private SafetyUtil() {
    }

    /** Whether the app is signed with the expected key. */
    public static boolean checkSignature() {
        return Safety.verifySignature(BaseApplication.get(), Global.isReleaseBuildMode());
    }

    /** The content RSA-encrypted with the app's public key, as Base64. */
    public static String rsaEncrypt(String content) {
        try {
            return Safety.encryptRsa(BaseApplication.get(), Global.isReleaseBuildMode(), content);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
