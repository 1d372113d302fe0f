/*
 * Gives CycleConfig its single default cycle, which is stored, clamped and saved under "arbr".
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config.core;

/**
 * ARBR: period 26.
 */
public class CoreConfigArbr extends CycleConfig {
    public CoreConfigArbr() {
        super("arbr");
    }

    @Override
    protected int[] defaultCycles() {
        return new int[]{26};
    }
}
