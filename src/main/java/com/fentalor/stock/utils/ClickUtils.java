package com.fentalor.stock.utils;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Click helpers for Java callers. */
public final class ClickUtils {
    private ClickUtils() {
    }

    /** Clicks closer together than intervalMillis are dropped (see ViewExtKt.setOnSafeClick). */
    public static void setThrottledClick(View view, int intervalMillis, boolean useThrottle, Function1<View, Unit> callback) {
        ViewExtKt.setOnSafeClick(view, callback, intervalMillis, useThrottle);
    }
}
