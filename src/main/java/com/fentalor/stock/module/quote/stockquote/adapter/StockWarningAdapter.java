package com.fentalor.stock.module.quote.stockquote.adapter;

import com.yx.basic.model.http.api.stock.remind.response.StockWarningResponse;

import java.math.BigDecimal;

import quote.actions.WarningTypeHelper;

/**
 * The rows of a stock's alert list.
 */
public final class StockWarningAdapter {
    private StockWarningAdapter() {
    }

    /**
     * One alert: a price alert (a condition with a value) or a form alert (a type alone). enabled
     * mirrors the server status as status == 2; valueText is the value as typed (the server value
     * divided by the type's multiplier) and unit its unit.
     */
    public static class WarningItem {
        public String id;
        public int notifyType;
        public boolean enabled;
        public int conditionType;
        public Double conditionValue;
        public String valueText = "";
        public String unit = "";

        /** Fills this item from a StockNtfsBean or StockFormsBean; other objects leave it empty. */
        public WarningItem from(Object object) {
            if (object instanceof StockWarningResponse.StockNtfsBean) {
                StockWarningResponse.StockNtfsBean bean = (StockWarningResponse.StockNtfsBean) object;
                id = bean.getId();
                notifyType = bean.getNotifyType();
                enabled = bean.getStatus() == 2;
                conditionType = bean.getConditionShowType();
                conditionValue = bean.getConditionValue();
                if (conditionValue != null) {
                    valueText = BigDecimal.valueOf(conditionValue / WarningTypeHelper.getMultiplier(conditionType))
                            .stripTrailingZeros().toPlainString();
                }
                unit = WarningTypeHelper.getUnit(conditionType);
            } else if (object instanceof StockWarningResponse.StockFormsBean) {
                StockWarningResponse.StockFormsBean bean = (StockWarningResponse.StockFormsBean) object;
                id = bean.getId();
                notifyType = bean.getNotifyType();
                enabled = bean.getStatus() == 2;
                conditionType = bean.getFormShowType();
            }
            return this;
        }
    }
}
