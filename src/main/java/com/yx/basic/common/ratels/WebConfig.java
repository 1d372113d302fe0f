package com.yx.basic.common.ratels;

import com.yx.basic.common.Global;

/**
 * Where the web pages' offline packages are kept.
 */
public final class WebConfig {

    /** Root folder of the offline packages. */
    public static final String PATH_ROOT = Global.APP_DIR + "ratels/";

    private WebConfig() {
    }
}
