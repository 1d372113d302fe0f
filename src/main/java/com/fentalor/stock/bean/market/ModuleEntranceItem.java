/*
 * Holds one grid shortcut as it was given: its name, an icon string with a local icon resource id,
 * a jump type with its URL, and a click listener. Every field is fixed at construction and nothing
 * is checked, so any of them may be null or zero.
 */
package com.fentalor.stock.bean.market;

import android.view.View;

/** One shortcut of a market page's entrance grid: its name, icon, jump target and click action. */
public class ModuleEntranceItem {
    private final String moduleName;
    private final String icon;
    private final int jumpType;
    private final String jumpUrl;
    private final View.OnClickListener clickListener;
    private final int iconResId;

    public ModuleEntranceItem(String moduleName, String icon, int jumpType, String jumpUrl,
                              View.OnClickListener clickListener, int iconResId) {
        this.moduleName = moduleName;
        this.icon = icon;
        this.jumpType = jumpType;
        this.jumpUrl = jumpUrl;
        this.clickListener = clickListener;
        this.iconResId = iconResId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getIcon() {
        return icon;
    }

    public int getJumpType() {
        return jumpType;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public int getIconResId() {
        return iconResId;
    }
}
