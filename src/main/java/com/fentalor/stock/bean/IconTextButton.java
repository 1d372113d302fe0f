/*
 * Holds an action-bar button's id, icon resource, label and click listener, all fixed at
 * construction.
 */
package com.fentalor.stock.bean;

import android.view.View;

/** A button item of an action bar: its id, icon, label and click listener. */
public class IconTextButton {
    private final String itemId;
    private final int iconRes;
    private final CharSequence text;
    private final View.OnClickListener listener;

    /**
     * Nothing is checked, so any argument may be null and is returned as given.
     */
    public IconTextButton(String itemId, int iconRes, CharSequence text, View.OnClickListener listener) {
        this.itemId = itemId;
        this.iconRes = iconRes;
        this.text = text;
        this.listener = listener;
    }

    public String getItemId() {
        return itemId;
    }

    public int getIconRes() {
        return iconRes;
    }

    public CharSequence getText() {
        return text;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    /**
     * getIconResId, getLabel and getOnBtnClickListener return the same fields as getIconRes,
     * getText and getListener, so either set of names reads the same value.
     */
    public int getIconResId() {
        return iconRes;
    }

    public CharSequence getLabel() {
        return text;
    }

    public View.OnClickListener getOnBtnClickListener() {
        return listener;
    }
}
