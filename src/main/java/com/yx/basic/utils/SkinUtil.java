package com.yx.basic.utils;

/**
 * The chosen skin: 0 day, 1 night.
 */
public final class SkinUtil {

    private static final String KEY_SKIN_MODE = "key_skin_mode";

    private SkinUtil() {
    }

    public static int getSkinMode() {
        return SharedPrefsUtils.getTools().getInteger(KEY_SKIN_MODE, 0);
    }

    public static void saveSkinMode(int mode) {
        SharedPrefsUtils.getTools().saveInteger(KEY_SKIN_MODE, mode);
    }

    public static boolean isSkinNightMode() {
        return getSkinMode() == 1;
    }
}
