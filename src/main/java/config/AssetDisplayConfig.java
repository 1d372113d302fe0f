package config;

/** Whether the app sums holding totals, asset shares and loans itself from the holdings and quotes. */
public final class AssetDisplayConfig {
    private static final boolean LOCAL_TOTALS = true;

    private AssetDisplayConfig() {
    }

    public static boolean isEnabled() {
        return LOCAL_TOTALS;
    }
}
