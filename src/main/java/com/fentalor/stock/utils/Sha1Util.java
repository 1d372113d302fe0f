/*
 * Hashes a string with SHA-1 and returns the digest as 40 uppercase hex characters. If the
 * algorithm is unavailable, it logs the error and returns an empty string.
 */
package com.fentalor.stock.utils;

import com.yx.basic.utils.log.YXLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Sha1Util {

    public static String sha1(String text) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            sha.update(text.getBytes());
            byte[] digest = sha.digest();
            StringBuffer hexString = new StringBuffer();
            for (byte b : digest) {
                // Masking with 0xff stops sign extension, so byte -1 gives "ff" rather than
                // "ffffffff". A byte such as 0x0A gives "a", so a leading 0 is added to keep two
                // digits per byte.
                String currentHex = Integer.toHexString(b & 0xff);
                if (currentHex.length() < 2) {
                    hexString.append(0);
                }
                hexString.append(currentHex);
            }
            return hexString.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            YXLog.e("SHAUtil", e);
        }

        return "";
    }
}
