package com.fentalor.stock.module.quote.view.kline_chart.settings.config;

import kline.settings.SettingsStore;

/**
 * A chart setting stored in the K-line settings store under its key. It starts from its defaults,
 * then reads what was saved; setters mark it changed, and apply() saves it.
 */
public abstract class ConfigBase {
    protected final String tag = getClass().getSimpleName();
    protected final String key;
    protected boolean changed;

    protected ConfigBase(String key) {
        this.key = key;
        resetDefaults();
        parseData(load());
    }

    protected abstract void resetDefaults();

    /** Reads saved text; an empty text keeps the defaults. */
    protected abstract void parseData(String str);

    /** The text to save; "" when it cannot be built. */
    public abstract String saveData();

    protected String load() {
        return SettingsStore.getCoreParams(key);
    }

    protected void store(String data) {
        SettingsStore.saveCoreParams(key, data);
    }

    public String getKey() {
        return key;
    }

    public boolean isChanged() {
        return changed;
    }

    /** Saves the setting if it changed since it was read or last saved. */
    public void apply() {
        if (changed) {
            store(saveData());
            changed = false;
        }
    }
}
