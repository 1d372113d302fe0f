package com.fentalor.stock.module.quote.view.kline_chart.settings.config.core;

/**
 * EMV: period 14 and its average of 9.
 */
public class CoreConfigEMV extends CycleConfig {
    public CoreConfigEMV() {
        super("emv");
    }

    @Override
    protected int[] defaultCycles() {
        return new int[]{14, 9};
    }
}
