package com.yx.basic.common;

import android.app.Activity;

/**
 * Opens native screens from "goto" urls; the app module supplies it (see SingleManager.putGotoNativeTools).
 */
public interface GotoNativeTools {

    /** Url that opens the native page with the given name. */
    String createUrl(String page);

    void startActivity(Activity activity, String url);
}
