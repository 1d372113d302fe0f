package quote.actions;

import android.graphics.drawable.Drawable;

/**
 * One alert condition offered on the alert type screen: its type id, and the name, icon and state
 * the screen shows for it (null enabled counts as enabled, null isSelected as not selected).
 */
public class WarningCondition {
    public final int id;
    public String name;
    public Drawable icon;
    public Boolean enabled;
    public Boolean isSelected;

    public WarningCondition(int id) {
        this.id = id;
    }
}
