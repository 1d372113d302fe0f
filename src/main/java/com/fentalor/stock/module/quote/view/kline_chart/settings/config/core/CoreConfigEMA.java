package com.fentalor.stock.module.quote.view.kline_chart.settings.config.core;

/**
 * Exponential moving averages (EMA) of 5, 10, 20 and 60 periods.
 */
public class CoreConfigEMA extends CycleConfig {
    public CoreConfigEMA() {
        super("ema");
    }

    @Override
    protected int[] defaultCycles() {
        return new int[]{5, 10, 20, 60};
    }
}
