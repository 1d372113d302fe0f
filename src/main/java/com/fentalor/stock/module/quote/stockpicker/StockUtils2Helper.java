package com.fentalor.stock.module.quote.stockpicker;

import com.yx.basic.model.http.api.stock.picker.response.QueryValueItemBean;
import com.yx.basic.model.http.api.stock.picker.response.QueryValueListBean;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import me.PickerItem;

/**
 * Units of the stock picker's range conditions. unitType 1 is a percentage, 2 an amount shown in
 * K, M or B by the size of the condition's largest value; others are plain numbers. Typed values
 * are in the display unit and multiplied by scale before they are sent.
 */
public final class StockUtils2Helper {
    public static final int UNIT_PERCENT = 1;
    public static final int UNIT_AMOUNT = 2;
    /** A bound at or beyond this size stands for an open side of a custom range. */
    static final double OPEN_BOUND = 1e16;

    private StockUtils2Helper() {
    }

    static boolean isOpenBound(double value) {
        return Math.abs(value) >= OPEN_BOUND;
    }

    public static double scale(double max, int unitType) {
        if (unitType != UNIT_AMOUNT) {
            return 1;
        }
        double abs = Math.abs(max);
        return abs >= 1e9 ? 1e9 : abs >= 1e6 ? 1e6 : abs >= 1e3 ? 1e3 : 1;
    }

    /** The unit shown beside a value of a condition whose largest value is max. */
    public static String getMarketTitle(double max, int unitType) {
        if (unitType == UNIT_PERCENT) {
            return "%";
        }
        double scale = scale(max, unitType);
        return scale == 1e9 ? "B" : scale == 1e6 ? "M" : scale == 1e3 ? "K" : "";
    }

    /** value in the display unit, up to two decimals, with the unit when withUnit. */
    public static String rangeText(double value, double max, int unitType, boolean withUnit) {
        String text = new BigDecimal(value / scale(max, unitType)).setScale(2, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
        return withUnit ? text + getMarketTitle(max, unitType) : text;
    }

    /** The text to put in an input for value, or "" for an open bound. */
    public static String getTextOrDefault(double value, double max, int unitType) {
        return isOpenBound(value) ? "" : rangeText(value, max, unitType, false);
    }

    /** The applied values of a condition: lists joined by ",", the values of a list by "、". */
    public static String summary(PickerItem item) {
        List<QueryValueListBean> values = item.values();
        StringBuilder sb = new StringBuilder();
        if (values == null) {
            return "";
        }
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            List<QueryValueItemBean> list = values.get(i).getList();
            for (int j = 0; list != null && j < list.size(); j++) {
                QueryValueItemBean value = list.get(j);
                if (j > 0) {
                    sb.append('\u3001');
                }
                sb.append("custom".equals(value.getKey())
                        ? CustomValueFormatter.format(value, item.unitType())
                        : value.getName() == null ? "" : value.getName());
            }
        }
        return sb.toString();
    }
}
