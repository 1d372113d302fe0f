/*
 * Static wrappers over android.util.Log that turn a null message into "null" via String.valueOf.
 * Verbose, debug and info output checks Global.isLogOpen() on every call, while warnings and
 * errors are always written; the forms without a tag use YXLog.
 */
package com.yx.basic.utils.log;

import android.util.Log;

/**
 * Log facade over android.util.Log; output is switched by {@link com.yx.basic.common.Global#isLogOpen()}.
 */
public final class YXLog {

    private static final String DEFAULT_TAG = "YXLog";

    private YXLog() {
    }

    private static boolean on() {
        return com.yx.basic.common.Global.isLogOpen();
    }

    public static void v(String msg) {
        v(DEFAULT_TAG, msg);
    }

    public static void v(String tag, String msg) {
        if (on()) Log.v(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (on()) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (on()) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        // Not gated by on(), unlike v, d and i.
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(Throwable tr) {
        // Logs the throwable with an empty message under the default tag.
        e(DEFAULT_TAG, "", tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable tr) {
        e(tag, "", tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
