package com.fentalor.stock.module.quote.view.kline_chart.settings.config;

import kline.settings.SettingsStore;

/**
 * How K-line prices are adjusted for dividends and splits: 0 none, 1 forward (the default),
 * 2 backward. Kept in the settings store's own adjusted-type entry.
 */
public class AdjustedConfig extends ConfigBase {
    private int adjustedType;

    public AdjustedConfig() {
        super("adjusted");
    }

    public int getAdjustType() {
        return adjustedType;
    }

    /** Takes a new type (0, 1 or 2); apply() saves it. */
    public void setAdjustType(int type) {
        if (type != adjustedType) {
            adjustedType = type;
            changed = true;
        }
    }

    public int getDefaultAdjustType() {
        return 1;
    }

    @Override
    protected void resetDefaults() {
        adjustedType = getDefaultAdjustType();
    }

    @Override
    protected void parseData(String str) {
        adjustedType = SettingsStore.getAdjustedType();
    }

    @Override
    public String saveData() {
        return String.valueOf(adjustedType);
    }

    @Override
    protected String load() {
        return "";
    }

    @Override
    protected void store(String data) {
        SettingsStore.setAdjustedType(adjustedType);
    }
}
