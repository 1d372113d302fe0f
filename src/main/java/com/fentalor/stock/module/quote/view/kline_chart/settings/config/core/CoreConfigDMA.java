/*
 * Three items under "dma", and CycleConfig lets the user switch each one off on its own.
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config.core;

/**
 * DMA: short 10, long 50 and average 10 periods.
 */
public class CoreConfigDMA extends CycleConfig {
    public CoreConfigDMA() {
        super("dma");
    }

    @Override
    protected int[] defaultCycles() {
        return new int[]{10, 50, 10};
    }
}
