/*
 * Debounces clicks with one process-wide timestamp. isIntervalElapsed returns true and records the
 * time only when more than intervalMillis (default 500) have passed since the last accepted call.
 */
package com.fentalor.stock.utils;

public abstract class ClickThrottle {
    private static long lastTimeMillis;
    private static int intervalMillis = 500;

    public static void setIntervalMillis(int millis) {
        intervalMillis = millis;
    }

    public static boolean isIntervalElapsed() {
        long now = System.currentTimeMillis();
        if (now - lastTimeMillis > intervalMillis) {
            lastTimeMillis = now;
            return true;
        }
        return false;
    }
}
