package com.fentalor.stock.module.quote.view.kline_chart.settings.config.core;

import com.fentalor.stock.module.quote.view.kline_chart.settings.config.ConfigBase;

/**
 * The parameters of one technical indicator, saved under the indicator's key.
 */
public abstract class BaseCoreConfig extends ConfigBase {
    protected BaseCoreConfig(String key) {
        super(key);
    }
}
