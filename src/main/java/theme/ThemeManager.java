package theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

/**
 * The skin in use: the default (day) skin or a named skin pack such as "night.skin", which is
 * shown through the night resources. Resource lookups go through here so they follow the skin.
 */
public final class ThemeManager {
    public static final String DEFAULT_SKIN = "white.skin";
    private static final ThemeManager INSTANCE = new ThemeManager();

    private String skinName = "";

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    public static ThemeManager instance() {
        return INSTANCE;
    }

    /** Makes the named skin current; an empty name or the white skin is the default skin. */
    public void applySkin(String name) {
        skinName = name == null ? "" : name;
        AppCompatDelegate.setDefaultNightMode(isDefaultSkin()
                ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_YES);
    }

    public String getSkinName() {
        return skinName;
    }

    public boolean isDefaultSkin() {
        return TextUtils.isEmpty(skinName) || DEFAULT_SKIN.equals(skinName);
    }

    public boolean isNightMode() {
        return !isDefaultSkin();
    }

    public boolean isDarkMode() {
        return isNightMode();
    }

    public boolean isLightTheme() {
        return isDefaultSkin();
    }

    public boolean isLightMode() {
        return isDefaultSkin();
    }

    /** The no-permission picture is drawn for the light skin only. */
    public boolean isShowNoPermissionIcon() {
        return isLightTheme();
    }

    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    public static ColorStateList getColorStateList(Context context, int id) {
        return AppCompatResources.getColorStateList(context, id);
    }

    public static ColorStateList getThemeColor(Context context, int id) {
        return getColorStateList(context, id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return AppCompatResources.getDrawable(context, id);
    }
}
