package com.fentalor.stock.module.quote.view.kline_chart.settings.config.core;

/**
 * CR: its period (26) and the periods of its four averages (10, 20, 40, 62).
 */
public class CoreConfigCR extends CycleConfig {
    public CoreConfigCR() {
        super("cr");
    }

    @Override
    protected int[] defaultCycles() {
        return new int[]{26, 10, 20, 40, 62};
    }
}
