package com.yx.basic.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.yx.basic.common.Global;

import java.util.Locale;

/**
 * The language the user picked (1 simplified Chinese, 2 traditional Chinese, 3 English): kept
 * for Global.getAppLangType() and applied to the resources.
 */
public final class LocalLanguageManage {

    private LocalLanguageManage() {
    }

    private static Locale toLocale(int langType) {
        switch (langType) {
            case 1:
                return Locale.SIMPLIFIED_CHINESE;
            case 3:
                return Locale.US;
            default:
                return Locale.TRADITIONAL_CHINESE;
        }
    }

    public static void saveSelectLanguage(Context context, int langType) {
        Global.setAppLangType(langType);
        Locale locale = toLocale(langType);
        Locale.setDefault(locale);
        for (Resources res : new Resources[]{context.getResources(), context.getApplicationContext().getResources()}) {
            Configuration config = new Configuration(res.getConfiguration());
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }
}
