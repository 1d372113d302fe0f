package com.fentalor.stock.module.quote.api.bean;

import androidx.annotation.Keep;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The day under the capital flow chart's crosshair and each series' value (in units) on it.
 */
@Keep
public class CapitalFlowCross {
    private long day;
    private final Map<String, Double> values = new LinkedHashMap<>();

    public CapitalFlowCross(long day) {
        this.day = day;
    }

    /** Value per series code, in the chart's order. */
    public Map<String, Double> getValues() {
        return values;
    }

    public long getDay() {
        return day;
    }
}
