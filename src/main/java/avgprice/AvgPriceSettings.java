package avgprice;

import kline.settings.SettingsStore;

/** Whether time-sharing charts draw the average price line; on by default, kept in the chart settings store. */
public final class AvgPriceSettings {
    private static final String KEY = "key_time_sharing_avg_price_open";

    public static final AvgPriceSettings instance = new AvgPriceSettings();

    private AvgPriceSettings() {
    }

    public boolean isEnabled() {
        return SettingsStore.getPrefs().getBoolean(KEY, true);
    }

    public void setEnabled(boolean enabled) {
        SettingsStore.getPrefs().saveBoolean(KEY, enabled);
    }
}
