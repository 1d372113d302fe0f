package com.yx.basic.common;

import android.net.Uri;

/**
 * The last scheme uri the app was opened with.
 */
public class SchemeRecord {

    private Uri last;
    private long time;

    public synchronized void record(Uri uri) {
        last = uri;
        time = System.currentTimeMillis();
    }
}
