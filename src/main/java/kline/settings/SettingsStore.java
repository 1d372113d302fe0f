/*
 * Reads and writes chart settings in a single preferences store named kline_settings, created
 * lazily and shared by every static accessor. The core and tech configs, per-indicator parameters,
 * adjusted type, changed flag and update time each live under their own fixed key.
 */
package kline.settings;

import android.text.TextUtils;

import com.yx.basic.common.SharedPrefsTools;

public abstract class SettingsStore {

    /**
     * volatile lets the double-checked locking in getPrefs publish a fully built store to other
     * threads.
     */
    private static volatile SharedPrefsTools prefs;


    public static void saveCoreConfig(String coreConfig) {
        getPrefs().saveString("kline_core_config",coreConfig);
    }

    public static int getAdjustedType() {
        return getPrefs().getInteger("key_adjusted_type",1);
    }


    public static SharedPrefsTools getPrefs() {
        if (prefs == null) {
            synchronized (SettingsStore.class) {
                if (prefs == null) {
                    prefs = new SharedPrefsTools("kline_settings");
                }
            }
        }
        return prefs;
    }

    public static long getUpdateTime() {
        return getPrefs().getLong("key_settings_update_time", -1);
    }

    /**
     * Only 0, 1 and 2 are kept; any other value, such as 5, is stored as 1, which is also the
     * default that getAdjustedType returns.
     */
    public static void setAdjustedType(int type) {

        switch (type) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            default:
                type = 1;
        }

        getPrefs().saveInteger("key_adjusted_type",type);
    }

    /**
     * Parameter names are lowercased, so "MACD" and "macd" share the key key_core_params_macd; an
     * empty or null name is ignored.
     */
    public static void saveCoreParams(String coreParams,String value) {
        if (TextUtils.isEmpty(coreParams)) return;
        getPrefs().saveString("key_core_params_" + coreParams.toLowerCase(),value);
    }

    public static void saveTechConfig(String techConfig){
        getPrefs().saveString("key_tech_config",techConfig);
    }

    public static String getTechConfig() {
        return getPrefs().getString("key_tech_config");
    }

    public static String getCoreConfig(){
        return getPrefs().getString("kline_core_config");
    }

    public static boolean isSettingsChanged() {
        return getPrefs().getBoolean("key_settings_changed", false);
    }

    public static String getCoreParams(String coreParams) {
        if (TextUtils.isEmpty(coreParams)) return "";
        return getPrefs().getString("key_core_params_" + coreParams.toLowerCase(),"");
    }
}
