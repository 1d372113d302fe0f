/*
 * Lazily creates one shared preferences store named yxzq_settings, using double-checked locking on
 * a volatile field; the debug switches and other settings read and write through it.
 */
package com.fentalor.stock.model.storage.sharedpreferences;

import com.yx.basic.common.SharedPrefsTools;

public abstract class SettingsPrefs {
    private static volatile SharedPrefsTools prefs = null;
    public static SharedPrefsTools getPrefs() {
        if (prefs == null) {
            synchronized (SettingsPrefs.class) {
                if (prefs == null) {
                    prefs = new SharedPrefsTools("yxzq_settings");
                }
            }
        }
        return prefs;
    }
}
