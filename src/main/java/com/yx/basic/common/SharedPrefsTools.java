/*
 * Wraps one SharedPreferences file named at construction. The file is opened on first access
 * through BaseApplication's context, so creating an instance touches no storage. Getters fall back
 * to "", false, 0 or 0L, and writes use apply(). The secure methods store a string AES-CBC
 * encrypted with a key derived from the package and file name, and read it back or give "" on any
 * failure.
 */
package com.yx.basic.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.yx.basic.base.BaseApplication;

/**
 * One named SharedPreferences file, opened on first use.
 */
public class SharedPrefsTools {

    private final String name;
    private SharedPreferences prefs;

    public SharedPrefsTools(String name) {
        this.name = name;
    }

    /** Key scoped to the logged-in user. */
    public static String buildUserKey(String key) {
        // Example: key "push" with uid 42 becomes "push_42"; the uid is read at each call, so the
        // same key maps to another entry after a different user logs in.
        return key + "_" + SingleManager.getUserInfo().getXUid();
    }

    /**
     * synchronized so that concurrent first calls open the file only once.
     */
    private synchronized SharedPreferences prefs() {
        if (prefs == null) {
            prefs = BaseApplication.get().getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public void saveString(String key, String value) {
        // apply() writes to disk in the background; reads through this instance see the new value
        // at once.
        prefs().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public void saveBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public int getInteger(String key) {
        return getInteger(key, 0);
    }

    public int getInteger(String key, int def) {
        return prefs().getInt(key, def);
    }

    public void saveInteger(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public void saveLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    public boolean contains(String key) {
        return prefs().contains(key);
    }

    /** Stores the value AES-encrypted (random IV first, Base64) under a key bound to this file and app. */
    public void saveStringForSecure(String key, String value) {
        // Saving null clears the key instead of encrypting anything.
        if (value == null) {
            remove(key);
            return;
        }
        try {
            byte[] iv = new byte[16];
            // A fresh random IV for each save makes equal values store differently; it is kept in
            // the first 16 bytes so the reader can recover it.
            new java.security.SecureRandom().nextBytes(iv);
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, secureKey(), new javax.crypto.spec.IvParameterSpec(iv));
            byte[] data = cipher.doFinal(value.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            // Layout: 16 IV bytes, then the ciphertext. For example, a 5-byte value pads to one
            // 16-byte block, giving 32 bytes before Base64.
            byte[] out = new byte[iv.length + data.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(data, 0, out, iv.length, data.length);
            saveString(key, android.util.Base64.encodeToString(out, android.util.Base64.NO_WRAP));
        } catch (java.security.GeneralSecurityException e) {
            // On a cipher failure the old value is removed, so it is not left in place with a
            // different meaning.
            remove(key);
        }
    }

    /** The value saveStringForSecure stored, or "" when there is none or it can't be read. */
    public String getStringForSecure(String key) {
        String stored = getString(key);
        // getString defaults to "", so a missing key returns "" here without any decryption.
        if (stored == null || stored.isEmpty()) {
            return "";
        }
        try {
            byte[] in = android.util.Base64.decode(stored, android.util.Base64.NO_WRAP);
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV comes from the first 16 stored bytes, and the remaining bytes are the
            // ciphertext.
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, secureKey(), new javax.crypto.spec.IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), java.nio.charset.StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | java.security.GeneralSecurityException e) {
            return "";
        }
    }

    /** Removes a value that saveStringForSecure stored. */
    public void removeForSecure(String key) {
        remove(key);
    }

    private javax.crypto.spec.SecretKeySpec secureKey() throws java.security.GeneralSecurityException {
        // The key depends only on the package name and this file's name, so every instance for the
        // same file reads the others' values, while another file name gives a different key.
        byte[] seed = (BaseApplication.get().getPackageName() + "/" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        byte[] hash = java.security.MessageDigest.getInstance("SHA-256").digest(seed);
        // The first 16 bytes of the SHA-256 digest make an AES-128 key.
        return new javax.crypto.spec.SecretKeySpec(hash, 0, 16, "AES");
    }
}
