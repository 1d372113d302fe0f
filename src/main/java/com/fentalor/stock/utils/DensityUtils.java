/*
 * Static pass-throughs to UIUtil. dp, dp2px and dpToPx are the same dp-to-pixel conversion under
 * three names, and sp converts scaled pixels. The rest read the screen width, screen height and
 * status-bar height, or set an Activity's background alpha.
 */
package com.fentalor.stock.utils;

import android.app.Activity;
import android.content.Context;

import com.yx.basic.utils.UIUtil;

/** Unit conversions (dp and sp to pixels) and screen measures. */
public abstract class DensityUtils {

    public static int dp(float dp) {
        return UIUtil.dip2px(dp);
    }

    public static int dp2px(float dp) {
        return UIUtil.dip2px(dp);
    }

    public static int dpToPx(float dp) {
        return UIUtil.dip2px(dp);
    }

    public static int sp(float sp) {
        return UIUtil.sp2px(sp);
    }

    public static int getScreenWidth(Context context) {
        return UIUtil.getWindowScreenWidth(context);
    }

    public static int screenHeight(Context context) {
        return UIUtil.getWindowScreenHeight(context);
    }

    public static int getStatusBarHeight(Context context) {
        return UIUtil.getStatusBarHeight(context);
    }

    public static void setBackgroundAlpha(Activity activity, float alpha) {
        UIUtil.setBackgroundAlpha(activity, alpha);
    }
}
