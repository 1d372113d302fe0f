/*
 * Five averages under "ma", the id that KLineConfig selects by default and the main indicator
 * order lists first.
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config.core;

/**
 * Moving averages (MA) of 5, 10, 20, 30 and 60 periods.
 */
public class CoreConfigMA extends CycleConfig {
    public CoreConfigMA() {
        super("ma");
    }

    @Override
    protected int[] defaultCycles() {
        return new int[]{5, 10, 20, 30, 60};
    }
}
