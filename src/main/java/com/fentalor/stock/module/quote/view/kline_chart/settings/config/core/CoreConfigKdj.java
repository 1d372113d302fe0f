/*
 * Three items under "kdj", each of which can be edited or switched off through CycleConfig.
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config.core;

/**
 * KDJ: period 9, smoothing 3 and 3.
 */
public class CoreConfigKdj extends CycleConfig {
    public CoreConfigKdj() {
        super("kdj");
    }

    @Override
    protected int[] defaultCycles() {
        return new int[]{9, 3, 3};
    }
}
