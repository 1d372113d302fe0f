package com.yx.basic.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

/**
 * Screen sizes, unit conversion and window decoration.
 */
public final class UIUtil {

    private UIUtil() {
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dip2px(float dp) {
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int sp2px(float sp) {
        return (int) (sp * metrics().scaledDensity + 0.5f);
    }

    private static Point realSize(Context context) {
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            point.set(dm.widthPixels, dm.heightPixels);
        } else {
            Display display = wm.getDefaultDisplay();
            display.getSize(point);
        }
        return point;
    }

    /** Width of the app's window area. */
    public static int getWindowScreenWidth(Context context) {
        return realSize(context).x;
    }

    /** Height of the app's window area. */
    public static int getWindowScreenHeight(Context context) {
        return realSize(context).y;
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Height of the navigation bar when the activity shows one, else 0. */
    public static int getNavigationBarHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        View content = activity.getWindow().getDecorView();
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        int visible = content.getHeight();
        if (visible <= 0 || size.y - visible <= 0) {
            return 0;
        }
        Resources res = activity.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static void hideNavigationBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** Dims the activity's window behind a popup: 1 is no dimming. */
    public static void setBackgroundAlpha(Activity activity, float alpha) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        if (alpha == 1f) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(lp);
    }

    /** Colours the status bar and draws the activity behind it. */
    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /** Dark status bar icons, for light pages. */
    public static void lightMode(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** Light status bar icons, for dark pages. */
    public static void darkMode(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** Whether the system is in night mode. */
    public static boolean isDarkMode(Context context) {
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /** The view's bounds on screen: left, top, right, bottom. */
    public static int[] getLocation(View view) {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        return new int[]{xy[0], xy[1], xy[0] + view.getWidth(), xy[1] + view.getHeight()};
    }

    /** Checks the group's radio button with the id. */
    public static void checkRadio(RadioGroup group, int id) {
        group.check(id);
    }
}
