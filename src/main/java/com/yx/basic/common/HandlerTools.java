/*
 * Posts work to the main thread through mUiHandler and to one background HandlerThread, which
 * starts on the first postDelayToBg call and then runs every later background job in order.
 */
package com.yx.basic.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * A main-thread handler and one background handler thread.
 */
public class HandlerTools {

    public final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private Handler bgHandler;

    /**
     * synchronized so that concurrent first calls create only one thread and handler.
     */
    private synchronized Handler bg() {
        if (bgHandler == null) {
            HandlerThread thread = new HandlerThread("basic-bg");
            thread.start();
            bgHandler = new Handler(thread.getLooper());
        }
        return bgHandler;
    }

    public void postToUi(Runnable r) {
        mUiHandler.post(r);
    }

    public void postDelayToUi(Runnable r, long delayMillis) {
        mUiHandler.postDelayed(r, delayMillis);
    }

    public void removeCallbacksFromUi(Runnable r) {
        mUiHandler.removeCallbacks(r);
    }

    public void postDelayToBg(Runnable r, long delayMillis) {
        bg().postDelayed(r, delayMillis);
    }
}
