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
        return key + "_" + SingleManager.getUserInfo().getXUid();
    }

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
}
