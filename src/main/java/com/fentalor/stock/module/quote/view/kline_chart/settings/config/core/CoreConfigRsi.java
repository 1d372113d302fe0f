/*
 * Three RSI lines under "rsi", each of which CycleConfig can switch off separately.
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config.core;

/**
 * RSI lines of 6, 12 and 24 periods.
 */
public class CoreConfigRsi extends CycleConfig {
    public CoreConfigRsi() {
        super("rsi");
    }

    @Override
    protected int[] defaultCycles() {
        return new int[]{6, 12, 24};
    }
}
