/*
 * Gives CycleConfig two items under "boll"; the second, the width, is clamped to 1..250 on load
 * like a period.
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config.core;

/**
 * Bollinger bands (BOLL): period 20, width 2 deviations.
 */
public class CoreConfigBoll extends CycleConfig {
    public CoreConfigBoll() {
        super("boll");
    }

    @Override
    protected int[] defaultCycles() {
        return new int[]{20, 2};
    }
}
