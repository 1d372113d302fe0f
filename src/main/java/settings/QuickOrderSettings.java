package settings;

import com.fentalor.stock.model.storage.sharedpreferences.SettingsPrefs;
import com.yx.basic.common.SharedPrefsTools;

/** The quick-order settings of the signed-in user. */
public abstract class QuickOrderSettings {
    private static final String KEY_DOUBLE_CHECK = "quick_order_double_check";

    /** Whether a quick order asks for confirmation before it is placed; on by default. */
    public static boolean isQuickOrderDoubleCheck() {
        return SettingsPrefs.getPrefs().getBoolean(SharedPrefsTools.buildUserKey(KEY_DOUBLE_CHECK), true);
    }

    public static void setQuickOrderDoubleCheck(boolean doubleCheck) {
        SettingsPrefs.getPrefs().saveBoolean(SharedPrefsTools.buildUserKey(KEY_DOUBLE_CHECK), doubleCheck);
    }
}
