package com.yx.quote.network.util;

/** Holds the quote module's settings, which the app sets at start. */
public class ConfigManager {
    private static final ConfigManager sInstance = new ConfigManager();
    private volatile Config mConfig = new Config() {
    };

    public static ConfigManager getsInstance() {
        return sInstance;
    }

    public Config getConfig() {
        return mConfig;
    }

    public void setConfig(Config config) {
        if (config != null) mConfig = config;
    }

    /** Whether grey-market quotes are offered, and whether they come from the second source. */
    public interface Config {
        default boolean isSupportGreyQuote() {
            return false;
        }

        default boolean isSupportFuTu() {
            return false;
        }
    }
}
