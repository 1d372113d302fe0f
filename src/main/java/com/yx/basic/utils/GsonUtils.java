package com.yx.basic.utils;

import com.google.gson.Gson;
import com.yx.basic.common.SingleManager;

/**
 * The app's Gson.
 */
public final class GsonUtils {

    private GsonUtils() {
    }

    public static Gson getGson() {
        return SingleManager.getGson();
    }
}
