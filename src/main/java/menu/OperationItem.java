package menu;

import android.view.View;

import androidx.annotation.DrawableRes;

/** A shortcut on the assets page: its name, icon and what a tap does (none: no click handler). */
public class OperationItem {
    private final String name;
    @DrawableRes
    private final int icon;
    private final View.OnClickListener clickListener;

    public OperationItem(String name, @DrawableRes int icon, View.OnClickListener clickListener) {
        this.name = name;
        this.icon = icon;
        this.clickListener = clickListener;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }
}
