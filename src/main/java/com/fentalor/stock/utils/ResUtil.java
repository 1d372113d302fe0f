package com.fentalor.stock.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/** Resource access from the top Activity: the short name some screens use for ResourceUtil. */
public abstract class ResUtil extends ResourceUtil {

    public static Drawable getDrawable(int id) {
        return getTopDrawable(id);
    }

    /** Puts the drawable of resId, sized w x h, above the text (icon-over-label buttons). */
    public static void getSizedDrawable(Context context, TextView tv, int resId, int w, int h) {
        setTopDrawableFromRes(context, tv, resId, w, h);
    }
}
