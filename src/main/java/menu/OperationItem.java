package menu;

import android.view.View;

import androidx.annotation.DrawableRes;

import com.fentalor.stock.bean.ISortIconLabel;

/**
 * A shortcut on the assets and more-functions pages: name, icon, an optional description and
 * label (badge) text, what a tap does (none: no click handler) and its section (100s trade, 200s
 * funds, 300s stocks, 400s accounts, 500s equity; 0 none).
 */
public class OperationItem implements ISortIconLabel {
    private final int sectionCode;
    private final String name;
    @DrawableRes
    private final int icon;
    private final String desc;
    private final String label;
    private final View.OnClickListener clickListener;

    public OperationItem(String name, @DrawableRes int icon, View.OnClickListener clickListener) {
        this(0, name, icon, null, null, clickListener);
    }

    public OperationItem(int sectionCode, String name, @DrawableRes int icon, String desc, String label,
                         View.OnClickListener clickListener) {
        this.sectionCode = sectionCode;
        this.name = name;
        this.icon = icon;
        this.desc = desc;
        this.label = label;
        this.clickListener = clickListener;
    }

    public int getSectionCode() {
        return sectionCode;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public int getIconRes() {
        return icon;
    }

    public String getDesc() {
        return desc;
    }

    public String getLabel() {
        return label;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    /** An own function is told apart by its section code (its name when it has none). */
    @Override
    public String getItemId() {
        return sectionCode != 0 ? String.valueOf(sectionCode) : name;
    }
}
