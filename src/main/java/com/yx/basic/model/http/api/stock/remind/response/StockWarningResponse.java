/*
 * Holds one stock's alerts, read back in two lists. Each item repeats the fields of
 * AddStockRemindRequestBody for its kind, plus the String id that identifies it.
 */
package com.yx.basic.model.http.api.stock.remind.response;

import androidx.annotation.Keep;
import java.util.List;

/**
 * A stock's alerts: price alerts and chart-form alerts.
 */
@Keep
public class StockWarningResponse {
    /**
     * No default is assigned, so either list stays null if it is never filled; check for null
     * before iterating.
     */
    private List<StockNtfsBean> stockNtfs;
    private List<StockFormsBean> stockForms;

    public List<StockNtfsBean> getStockNtfs() {
        return stockNtfs;
    }

    public List<StockFormsBean> getStockForms() {
        return stockForms;
    }

    @Keep
    public static class StockNtfsBean {
        private String id;
        private int notifyType;
        /**
         * Unlike in the request, conditionShowType is a primitive here, so an absent value reads
         * as 0. conditionValue stays a Double that can be null.
         */
        private int conditionShowType;
        private Double conditionValue;
        private int status;

        public String getId() {
            return id;
        }

        public int getNotifyType() {
            return notifyType;
        }

        public int getConditionShowType() {
            return conditionShowType;
        }

        public Double getConditionValue() {
            return conditionValue;
        }

        public int getStatus() {
            return status;
        }
    }

    @Keep
    public static class StockFormsBean {
        private String id;
        private int notifyType;
        /**
         * formShowType is likewise a primitive that reads as 0 when absent.
         */
        private int formShowType;
        private int status;

        public String getId() {
            return id;
        }

        public int getNotifyType() {
            return notifyType;
        }

        public int getFormShowType() {
            return formShowType;
        }

        public int getStatus() {
            return status;
        }
    }
}
