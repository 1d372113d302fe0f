/*
 * Hands password encryption to SafetyUtil.rsaEncrypt and returns its result unchanged.
 */
package com.fentalor.stock.utils;

import com.yx.basic.utils.SafetyUtil;

public abstract class RsaUtil {

    public static String encrypt(String password) {
        return SafetyUtil.rsaEncrypt(password);
    }
}
