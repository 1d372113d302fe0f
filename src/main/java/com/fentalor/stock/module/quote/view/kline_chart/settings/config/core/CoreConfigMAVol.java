package com.fentalor.stock.module.quote.view.kline_chart.settings.config.core;

/**
 * Volume moving averages (MAVOL) of 5, 10 and 20 periods.
 */
public class CoreConfigMAVol extends CycleConfig {
    public CoreConfigMAVol() {
        super("mavol");
    }

    @Override
    protected int[] defaultCycles() {
        return new int[]{5, 10, 20};
    }
}
