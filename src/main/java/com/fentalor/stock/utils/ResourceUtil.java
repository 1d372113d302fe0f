package com.fentalor.stock.utils;

import android.content.Context;
import android.widget.TextView;

/**
 * The app's resource helper: ResUtils plus the short forms that read from the top Activity.
 */
public abstract class ResourceUtil extends ResUtils {

    public static int getColor(int id) {
        return getColorFromTop(id);
    }

    public static int colorFromTop(int id) {
        return getColorFromTop(id);
    }

    public static String getString(int resId) {
        return getStringFromTop(resId);
    }

    /** Puts the drawable of resId, sized w x h, on the right of the text. */
    public static void setTextDrawable(Context context, TextView tv, int resId, int w, int h) {
        setRightDrawableFromRes(context, tv, resId, w, h);
    }
}
