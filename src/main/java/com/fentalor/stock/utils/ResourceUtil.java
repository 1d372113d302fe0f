package com.fentalor.stock.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * The app's resource helper: ResUtils plus the short forms that read from the top Activity.
 * ResUtils' statics are restated here so Kotlin callers can reach them through this name.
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

    public static int getColor(Context context, int id) { return ResUtils.getColor(context, id); }

    public static int getColorFromTop(int id) { return ResUtils.getColorFromTop(id); }

    public static String getString(Context context, int resId) { return ResUtils.getString(context, resId); }

    public static String getStringFromTop(int resId) { return ResUtils.getStringFromTop(resId); }

    public static String[] getStringArrayFromTop(int resId) { return ResUtils.getStringArrayFromTop(resId); }

    public static String formatString(Context context, int resId, Object... format) { return ResUtils.formatString(context, resId, format); }

    public static String formatStringFromTop(int resId, Object... format) { return ResUtils.formatStringFromTop(resId, format); }

    public static String getAppName() { return ResUtils.getAppName(); }

    public static Typeface getFontFromTop(int resId) { return ResUtils.getFontFromTop(resId); }

    public static ColorStateList getColorStateList(Context context, int id) { return ResUtils.getColorStateList(context, id); }

    public static Drawable getDrawable(Context context, int id) { return ResUtils.getDrawable(context, id); }

    public static Drawable getTopDrawable(int id) { return ResUtils.getTopDrawable(id); }

    public static void setLeftDrawableFromRes(Context context, TextView tv, int resId, int w, int h) { ResUtils.setLeftDrawableFromRes(context, tv, resId, w, h); }
}
