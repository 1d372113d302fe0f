package com.fentalor.stock.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.utils.log.YXLog;

import java.lang.reflect.Method;

import theme.ThemeManager;

/**
 * The FromTop variants prefer the current top Activity, so its theme and configuration apply. When
 * no Activity is on top they fall back to the Application.
 */
public abstract class ResUtils {
    /**
     * 获取颜色
     *
     * @param context 上下文
     * @param id      颜色资源id
     * @return 颜色
     */
    public static int getColor(Context context, int id) {
        return ThemeManager.getColor(context, id);
    }
    /**
     * 获取颜色
     * @param id      颜色资源id
     * @return 颜色
     */
    public static int getColorFromTop(int id) {
        return getColor(BaseApplication.getTopActivity() != null ? BaseApplication.getTopActivity() : BaseApplication.get(), id);
    }

    /**
     * 获取颜色
     * @param context 上下文
     * @param id      颜色资源id
     * @param alpha   透明度
     * @return 颜色
     */
    public static int getColorWithAlpha(Context context, int id, float alpha) {
        // The resource's own alpha is discarded and replaced. Alpha is expected in 0–1; 0.5 gives
        // (int) 127.5 = 127, that is 0x7F.
        int colorId = getColor(context, id);
        int alphaRes = (int) (alpha * 255);
        return Color.argb(alphaRes, Color.red(colorId), Color.green(colorId), Color.blue(colorId));
    }

    public static float getDimension(Context context, int id) {
        // The result is already converted to pixels for this context's display metrics and is kept
        // as a float, so rounding is left to the caller.
        return context.getResources().getDimension(id);
    }
    public static float getDimensionFromTop(int id) {
       ContextWrapper top = BaseApplication.getTopActivity();
        return getDimension(top==null?BaseApplication.get():top, id);
    }

    public static int[] getIntArray(Context context, int id) {
        return context.getResources().getIntArray(id);
    }

    public static String[] getStringArray(Context context, int id) {
        return context.getResources().getStringArray(id);
    }

    public static String[] getStringArrayFromTop(int stringResId) {
        return getStringArray(BaseApplication.getTopActivity() != null ? BaseApplication.getTopActivity() : BaseApplication.get(), stringResId);
    }

    /**
     * 获取字符串
     *
     * @param context 上下文
     * @param resId   字符串 资源Id
     * @return 字符串
     */
    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    /**
     * 格式化文本 同样使用 string.xml 占位符
     *
     * @param context    上下文
     * @param stringResId 字符串 资源Id
     * @param format     参数占位符
     * @return 字符串
     */
    public static String formatString(Context context, int stringResId, Object... format) {
        // Arguments use the same placeholders as strings.xml (%1$s, %d) and are formatted with the
        // default locale.
        return String.format(getString(context, stringResId), format);
    }

    /**
     * 获取App Name
     *
     * @return app name
     */
    public static String getAppName() {
        return ResUtils.getStringFromTop(R.string.app_name);
    }

    public static String getStringFromTop(int resId) {
        return getString(BaseApplication.getTopActivity() != null ? BaseApplication.getTopActivity() : BaseApplication.get(), resId);
    }
    public static String formatStringFromTop(int stringResId, Object... format) {
        return formatString(BaseApplication.getTopActivity() != null ? BaseApplication.getTopActivity() : BaseApplication.get(), stringResId, format);
    }

    /**
     * 获取字体资源
     *
     * @return typeface
     */
    public static Typeface getFont(Context context, int resId) {
        Typeface typeface = null;
        try {
            // An unknown id or an unloadable font is logged. Both that case and a null result give
            // Typeface.DEFAULT, so this never returns null.
            typeface = ResourcesCompat.getFont(context, resId);
        } catch (Exception e){
            YXLog.e("ResUtils", e);
        }
        if (typeface == null) {
            return Typeface.DEFAULT;
        }
        return typeface;
    }

    public static Typeface getFontFromTop(int resId) {
        return getFont(BaseApplication.getTopActivity() != null ? BaseApplication.getTopActivity() : BaseApplication.get(), resId);
    }

    /**
     * 获取 ColorStateList
     *
     * @param context 上下文
     * @param id      ColorState
     * @return 获取 ColorStateList
     */
    public static ColorStateList getColorStateList(Context context, int id) {
        return ThemeManager.getColorStateList(context, id);
    }

    /**
     * 获取 StateListDrawable 的所有 Drawable Array,
     * 数组顺序依次为 无状态(默认),state_enabled,state_checked/pressed/selected
     */
    public static Drawable[] splitStateDrawables(StateListDrawable stateListDrawable) {
        // The array always has three slots: default, enabled, and selected/pressed/checked. Any
        // slot may stay null.
        Drawable[] result = new Drawable[3];
        try {
            // The accessors are looked up by reflection. If any lookup or call fails, the error is
            // logged and the slots filled so far are returned.
            Method getStateCount = StateListDrawable.class.getDeclaredMethod("getStateCount");
            Method getStateSet = StateListDrawable.class.getDeclaredMethod("getStateSet", int.class);
            Method getStateDrawable = StateListDrawable.class.getDeclaredMethod("getStateDrawable", int.class);

            int count = (int) getStateCount.invoke(stateListDrawable);
            // Entries are scanned in order and a later match overwrites an earlier one, so the
            // last matching entry wins each slot. One entry that lists both enabled and pressed
            // fills both slots. Negated states such as -state_enabled match neither test.
            for (int j = 0; j < count; j++) {
                int[] ss = (int[]) getStateSet.invoke(stateListDrawable, j);
                if (ss == null || ss.length == 0) {
                    result[0] = (Drawable) getStateDrawable.invoke(stateListDrawable, j);
                } else {
                    final int l = ss.length;
                    for (int i = 0; i < l; i++) {
                        int state = ss[i];
                        if (state == android.R.attr.state_enabled) {
                            result[1] = (Drawable) getStateDrawable.invoke(stateListDrawable, j);
                        } else if (state == android.R.attr.state_selected || state == android.R.attr.state_pressed || state == android.R.attr.state_checked) {
                            result[2] = (Drawable) getStateDrawable.invoke(stateListDrawable, j);
                        }
                    }
                }
            }
        } catch (Exception e){
            YXLog.e("ResUtils", e);
        }

        return result;
    }


    /**
     * 获取 Drawable
     *
     * @param context 上下文
     * @param id      drawable id
     * @return result
     */
    public static Drawable getDrawable(Context context, int id) {
        return ThemeManager.getDrawable(context, id);
    }
    /**
     * 使用栈顶 Activity（或 Application）获取 Drawable
     *
     * @param id      drawable id
     * @return result
     */
    public static Drawable getTopDrawable(int id) {
        return getDrawable(BaseApplication.getTopActivity() != null ? BaseApplication.getTopActivity() : BaseApplication.get(), id);
    }

    /** getTopDrawable under the name of the Context overload. */
    public static Drawable getDrawable(int id) {
        return getTopDrawable(id);
    }

    /** getColorFromTop under the name of the Context overload. */
    public static int getColor(int id) {
        return getColorFromTop(id);
    }

    /** getStringFromTop under the name of the Context overload. */
    public static String getString(int resId) {
        return getStringFromTop(resId);
    }

    /** formatStringFromTop under the name of the Context overload. */
    public static String formatString(int stringResId, Object... format) {
        return formatStringFromTop(stringResId, format);
    }

    /**
     * 获取选中状态下 ColorStateList 对应的 color 值
     *
     * @param colorStateList color state list
     * @return color
     */
    public static int getSelectedColor(ColorStateList colorStateList) {
        if (colorStateList != null) {
            int[] enableStat = {android.R.attr.state_selected};
            int defaultColor = colorStateList.getDefaultColor();
            // A color equal to the default is treated as undefined. For example, if selected is
            // unmapped and pressed is red, the result is red. Checked is tried only when pressed
            // also gives the default.
            int result = colorStateList.getColorForState(enableStat, defaultColor);
            if (result == defaultColor) {//selected 对应未定义颜色则返回 state_pressed 颜色
                result = colorStateList.getColorForState(new int[]{android.R.attr.state_pressed}, result);
            }
            if (result == defaultColor) {//pressed 对应未定义颜色则返回 state_checked 颜色
                result = colorStateList.getColorForState(new int[]{android.R.attr.state_checked}, result);
            }
            return result;
        }
        // A null list gives 0, which is fully transparent black.
        return 0;
    }

    /**
     * 设置TextView 右边图标
     *
     * @param context 上下文
     * @param tv      目标TextView
     * @param img     图标
     * @param w       宽度
     * @param h       高度
     */
    public static void setRightDrawable(Context context, TextView tv, Drawable img, int w, int h) {
        // Indices are left, top, right, bottom, and the three sides not being replaced are passed
        // back unchanged.
        Drawable[] drawables = tv.getCompoundDrawables();
        if (img != null) {
            // setCompoundDrawables draws with the drawable's current bounds, so they must be set
            // first. A null img removes the right icon.
            img.setBounds(0, 0, w, h);
        }
        tv.setCompoundDrawables(drawables[0], drawables[1], img, drawables[3]);
    }


    /**
     * 设置TextView 左边图标
     *
     * @param context 上下文
     * @param tv      目标TextView
     * @param img     图标
     * @param w       宽度
     * @param h       高度
     */
    public static void setLeftDrawable(Context context, TextView tv, Drawable img, int w, int h) {
        Drawable[] drawables = tv.getCompoundDrawables();
        if (img != null) {
            // As on the right side, bounds must be set before the call. A null img removes the
            // left icon.
            img.setBounds(0, 0, w, h);
        }
        tv.setCompoundDrawables(img, drawables[1], drawables[2], drawables[3]);

    }


    /** Puts the drawable, sized w x h, on the left of the text; null removes it. */
    public static void setDrawableWithSize(Context context, TextView tv, Drawable img, int w, int h) {
        setLeftDrawable(context, tv, img, w, h);
    }

    /** Puts a market's icon, sized w x h, on the left of the name; null removes it. */
    public static void setMarketIconFromRes(Context context, TextView tv, Drawable icon, int w, int h) {
        setLeftDrawable(context, tv, icon, w, h);
    }

    /**
     * 获取指定尺寸的 Drawable
     */
    public static Drawable getSizedDrawable(Context context, int resId, int w, int h) {
        Drawable drawable = ResUtils.getDrawable(context, resId);
        if (drawable != null) {
            // Bounds are in pixels. A null drawable is returned as null, and the setters then
            // clear that side.
            drawable.setBounds(0, 0, w, h);
        }
        return drawable;
    }
    /**
     * 设置TextView 右边图标(根据资源ID)
     *
     * @param context 上下文
     * @param tv 目标TextView
     * @param resId 资源ID
     * @param w 宽度
     * @param h 高度
     */
    public static void setRightDrawableFromRes(Context context,TextView tv,int resId, int w, int h) {
        Drawable[] drawables = tv.getCompoundDrawables();
        Drawable img = getSizedDrawable(context,resId,w,h);
        tv.setCompoundDrawables(drawables[0], drawables[1], img, drawables[3]);
    }

    /**
     * 设置TextView 顶部图标(根据资源ID)
     *
     * @param context 上下文
     * @param tv 目标TextView
     * @param resId 资源ID
     * @param w 宽度
     * @param h 高度
     */
    public static void setTopDrawableFromRes(Context context,TextView tv,int resId, int w, int h) {
        Drawable[] drawables = tv.getCompoundDrawables();
        Drawable img = getSizedDrawable(context,resId,w,h);
        tv.setCompoundDrawables(drawables[0], img, drawables[2], drawables[3]);
    }
    /**
     * 设置TextView 左边图标(根据资源ID)
     *
     * @param context 上下文
     * @param tv 目标TextView
     * @param resId 资源ID
     * @param w 宽度
     * @param h 高度
     */
    public static void setLeftDrawableFromRes(Context context,TextView tv,int resId, int w, int h) {
        Drawable[] drawables = tv.getCompoundDrawables();
        Drawable img = getSizedDrawable(context,resId,w,h);
        tv.setCompoundDrawables(img, drawables[1], drawables[2], drawables[3]);

    }



}
