package com.fentalor.stock.utils;

import android.text.TextUtils;

import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs;
import com.fentalor.stock.module.config.bean.NavigationConfigResponse;
import com.google.gson.Gson;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.utils.log.YXLog;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds the navigation config, the switch of each Feature code: the one saved from the debug
 * screen when there is one, else the built-in default.
 */
public abstract class AppConfigHolder {
    private static final String KEY_DEBUG_NAVIGATION_CONFIG = "debug_navigation_config";
    /**
     * Switches that hide, replace or gate a standard screen: securities-account-only login and its
     * old-token step, the news tab's removal, the statements' settings entry (language and
     * password) that ORDER_STATEMENT_LANGUAGE hides, read-only phone and e-mail, the new-device
     * lock of the trade tab.
     */
    private static final Set<Feature> GATES = EnumSet.of(Feature.DIRECT_LOGIN, Feature.ACCOUNT_LOGIN,
            Feature.SETTING_EMBEDDED_OLDTOKEN, Feature.NEWS_CONTROL, Feature.ORDER_STATEMENT_LANGUAGE,
            Feature.SETTING_NOT_EDIT_PHONE_MAIL, Feature.SETTING_NEW_DEVICE_FORCED_ACTIVATION);

    /** Every feature that shows an entry or screen on; the switches that hide, replace or gate one off. */
    public static NavigationConfigResponse getDefaultNavigationConfig() {
        Map<String, Boolean> function = new HashMap<>();
        for (Feature feature : Feature.values()) {
            String code = feature.getCode();
            function.put(code, !code.matches(".*(hide|hidden).*") && !GATES.contains(feature));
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
