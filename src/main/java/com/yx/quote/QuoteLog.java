/*
 * Passes info messages straight to android.util.Log, with no on/off switch.
 */
package com.yx.quote;

import android.util.Log;

public class QuoteLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
