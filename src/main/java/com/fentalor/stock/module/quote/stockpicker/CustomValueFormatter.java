package com.fentalor.stock.module.quote.stockpicker;

import com.yx.basic.model.http.api.stock.picker.response.QueryValueItemBean;

/**
 * Text of a custom range value: "a~b", or "≥a" / "≤b" when one side is open (sent as ±1e16),
 * in the unit of its larger finite bound.
 */
public final class CustomValueFormatter {
    private CustomValueFormatter() {
    }

    public static String format(QueryValueItemBean item, int unitType) {
        Double min = item.getMin();
        Double max = item.getMax();
        boolean hasMin = min != null && !StockUtils2Helper.isOpenBound(min);
        boolean hasMax = max != null && !StockUtils2Helper.isOpenBound(max);
        double ref = Math.max(hasMin ? Math.abs(min) : 0, hasMax ? Math.abs(max) : 0);
        if (hasMin && hasMax) {
            return StockUtils2Helper.rangeText(min, ref, unitType, true) + "~"
                    + StockUtils2Helper.rangeText(max, ref, unitType, true);
        } else if (hasMin) {
            return "\u2265" + StockUtils2Helper.rangeText(min, ref, unitType, true);
        } else if (hasMax) {
            return "\u2264" + StockUtils2Helper.rangeText(max, ref, unitType, true);
        }
        return item.getName() == null ? "" : item.getName();
    }
}
