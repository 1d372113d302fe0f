package skin;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import theme.ThemeManager;

/** Sets up skinning at start: the application, the kinds of view attributes that follow the skin, and the first skin. */
public final class SkinManager {
    private static final SkinManager INSTANCE = new SkinManager();
    private final List<SkinPlugin> plugins = new ArrayList<>();
    private Application application;

    private SkinManager() {
    }

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    public static SkinManager with(Application application) {
        INSTANCE.application = application;
        return INSTANCE;
    }

    public SkinManager setActivity(Application application) {
        this.application = application;
        return this;
    }

    public SkinManager addPlugin(SkinPlugin plugin) {
        plugins.add(plugin);
        return this;
    }

    public Application getApplication() {
        return application;
    }

    public List<SkinPlugin> getPlugins() {
        return plugins;
    }

    /** Applies the named skin ("white.skin" is the default one). */
    public void load(String skinName) {
        ThemeManager.getInstance().applySkin(skinName);
    }

    public boolean isLightTheme() {
        return ThemeManager.getInstance().isLightTheme();
    }
}
