package com.yx.basic.model.optstock;

import com.yx.basic.utils.SharedPrefsUtils;

/**
 * How the watch list shows its rows: list mode (0 plain, 1 with trend, 2 with icon) and
 * name/code mode (0 name first, 1 code first), kept in the preferences.
 */
public final class OptListAction {
    private static final String KEY_LIST_MODE = "KEY_OPT_LIST_MODE";
    private static final String KEY_NAME_CODE_MODE = "KEY_OPT_LIST_NAME_CODE_MODE";

    private OptListAction() {
    }

    public static int getOptListMode() {
        return SharedPrefsUtils.getTools().getInteger(KEY_LIST_MODE, 0);
    }

    public static int getOptListNameCodeMode() {
        return SharedPrefsUtils.getTools().getInteger(KEY_NAME_CODE_MODE, 0);
    }

    public static void saveOptListNameCodeMode(int mode) {
        SharedPrefsUtils.getTools().saveInteger(KEY_NAME_CODE_MODE, mode);
    }
}
