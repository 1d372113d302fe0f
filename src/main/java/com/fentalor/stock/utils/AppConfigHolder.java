package com.fentalor.stock.utils;

import android.text.TextUtils;

import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs;
import com.fentalor.stock.module.config.bean.NavigationConfigResponse;
import com.google.gson.Gson;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.utils.log.YXLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the navigation config, the switch of each Feature code: the one saved from the debug
 * screen when there is one, else the built-in default.
 */
public abstract class AppConfigHolder {
    private static final String KEY_DEBUG_NAVIGATION_CONFIG = "debug_navigation_config";

    /** Every feature on, except the switches that hide something. */
    public static NavigationConfigResponse getDefaultNavigationConfig() {
        Map<String, Boolean> function = new HashMap<>();
        for (Feature feature : Feature.values()) {
            String code = feature.getCode();
            function.put(code, !code.contains("hide"));
        }
        return new NavigationConfigResponse(94, function, 0, false);
    }

    public static NavigationConfigResponse getNavigationConfig() {
        String json = SettingsPrefs.getPrefs().getString(KEY_DEBUG_NAVIGATION_CONFIG);
        if (!TextUtils.isEmpty(json)) {
            try {
                NavigationConfigResponse config = new Gson().fromJson(json, NavigationConfigResponse.class);
                if (config != null && config.getFunction() != null) {
                    return new NavigationConfigResponse(config.getAppType(), new HashMap<>(config.getFunction()),
                            config.getVersion(), config.getGrayscale());
                }
            } catch (RuntimeException e) {
                YXLog.e("AppConfigHolder", e);
            }
        }
        return getDefaultNavigationConfig();
    }

    /** Saves a config (as JSON) that replaces the default from the next start on. */
    public static void saveDebugNavigationConfig(String json) {
        SettingsPrefs.getPrefs().saveString(KEY_DEBUG_NAVIGATION_CONFIG, json);
    }
}
