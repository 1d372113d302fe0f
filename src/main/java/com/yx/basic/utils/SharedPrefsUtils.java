package com.yx.basic.utils;

import com.yx.basic.common.SharedPrefsTools;

/**
 * The app's default preferences file.
 */
public final class SharedPrefsUtils {

    private static final SharedPrefsTools TOOLS = new SharedPrefsTools("yxzq_basic");

    private SharedPrefsUtils() {
    }

    public static SharedPrefsTools getTools() {
        return TOOLS;
    }
}
