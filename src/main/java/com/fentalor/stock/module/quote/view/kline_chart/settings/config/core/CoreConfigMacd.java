/*
 * Three items under "macd", each kept by CycleConfig with its own on/off flag.
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config.core;

/**
 * MACD: short 12, long 26 and signal 9 periods.
 */
public class CoreConfigMacd extends CycleConfig {
    public CoreConfigMacd() {
        super("macd");
    }

    @Override
    protected int[] defaultCycles() {
        return new int[]{12, 26, 9};
    }
}
