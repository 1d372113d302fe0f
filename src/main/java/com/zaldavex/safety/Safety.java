/*
 * Wraps native crypto, signing and signature-check routines behind string-based helpers. The
 * public helpers turn strings into byte arrays and call one native function with the Android
 * context. They return Base64 or UTF-8 text, or a boolean. Wherever a release flag is taken, true
 * becomes native mode 0 and false becomes mode 1.
 */
package com.zaldavex.safety;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

public abstract class Safety {
    static {
        // Runs once when the class initializes. If the library cannot be loaded, the class fails
        // to initialize and none of these methods can run.
        System.loadLibrary("fentalor_safety");
    }

    static native void initSignatureConfig(String config);

    static native boolean checkSignature(Context context, int mode);

    static native byte[] aesDecrypt(Context context, byte[] key, byte[] data);

    static native byte[] aesEncrypt(Context context, byte[] key, byte[] data);

    static native byte[] rsaEncrypt(Context context, int mode, byte[] data);

    static native String httpSign(Context context, int mode, int appType, int signType, long requestTimestamp, byte[] httpMethod, byte[] url, byte[] ak, byte[] secretKey, byte[] timestamp, byte[] sign, byte[] urlParams, long paramsLen, long len);

    public static String encryptAes(Context ctx, String key, String content) {
        try {
            byte[] aesKey = key.getBytes("UTF-8");
            byte[] contentBytes = content.getBytes("UTF-8");
            byte[] encryptedBytes = aesEncrypt(ctx, aesKey, contentBytes);
            // flags 10 = URL_SAFE | NO_WRAP
            String encryptedContent = Base64.encodeToString(encryptedBytes, 10);
            return encryptedContent;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decryptAes(Context ctx, String key, String encryptedContent) {
        try {
            byte[] realKey = key.getBytes("UTF-8");
            // Uses the same Base64 flags as encryptAes, so the input must be Base64 in that same
            // form.
            byte[] realEncryptedContentBytes = Base64.decode(encryptedContent, 10);
            byte[] contentBytes = aesDecrypt(ctx, realKey, realEncryptedContentBytes);
            String realContent = new String(contentBytes, "UTF-8");
            return realContent;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike the AES helpers, this catches nothing: a native or encoding failure reaches the
     * caller.
     */
    public static String encryptRsa(Context ctx, boolean release, String content) throws UnsupportedEncodingException {
        byte[] encryptedBytes = rsaEncrypt(ctx, !release ? 1 : 0, content.getBytes("UTF-8"));
        String encryptedContent = Base64.encodeToString(encryptedBytes, 10);
        return encryptedContent;
    }

    private static byte[] toBytes(String str) {
        // Maps null to an empty array so the native call never receives null. Non-null strings use
        // the platform default charset rather than explicit UTF-8.
        return str == null ? new byte[0] : str.getBytes();
    }

    public static String signHttpRequest(Context ctx, boolean release, int appType, int signType, long requestTimestamp, String httpMethod, String url, String ak, String secretKey, String timestamp, String sign, String urlParams, long paramsLen, long len) {
        String result = httpSign(ctx, !release ? 1 : 0, appType, signType, requestTimestamp, toBytes(httpMethod), toBytes(url), toBytes(ak), toBytes(secretKey), toBytes(timestamp), toBytes(sign), toBytes(urlParams), paramsLen, len);
        return result;
    }

    public static boolean verifySignature(Context ctx, boolean relese) {
        return checkSignature(ctx, !relese ? 1 : 0);
    }

    public static void setSignatureConfig(String configAction) {
        initSignatureConfig(configAction);
    }

    public static native byte[] getKey(int index);
}
