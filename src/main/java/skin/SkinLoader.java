package skin;

import callback.SkinLoadCallback;
import theme.ThemeManager;

/** Loads a skin by name ("" for the default skin) and reports through the callback. */
public final class SkinLoader {
    /** Loader strategies: none (default skin), assets pack, built-in resources. */
    public static final int STRATEGY_NONE = -1;
    public static final int STRATEGY_ASSETS = 0;
    public static final int STRATEGY_BUILD_IN = 1;
    private static final SkinLoader INSTANCE = new SkinLoader();

    private SkinLoader() {
    }

    public static SkinLoader getInstance() {
        return INSTANCE;
    }

    public void loadSkin(String skinName, SkinLoadCallback callback, int strategy) {
        if (callback != null) {
            callback.onStart();
        }
        ThemeManager.getInstance().applySkin(strategy == STRATEGY_NONE ? "" : skinName);
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
