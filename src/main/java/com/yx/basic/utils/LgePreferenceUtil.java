package com.yx.basic.utils;

/**
 * Language preferences: whether the language still follows the system (until the first start
 * picks one).
 */
public final class LgePreferenceUtil {

    private static final String KEY_AUTO_LANGUAGE = "key_auto_language";
    private static final LgePreferenceUtil INSTANCE = new LgePreferenceUtil();

    private LgePreferenceUtil() {
    }

    public static LgePreferenceUtil get() {
        return INSTANCE;
    }

    public boolean isAutoLanguage() {
        return SharedPrefsUtils.getTools().getBoolean(KEY_AUTO_LANGUAGE, true);
    }

    public void setAutoLanguage(boolean auto) {
        SharedPrefsUtils.getTools().saveBoolean(KEY_AUTO_LANGUAGE, auto);
    }
}
