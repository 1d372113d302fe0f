package com.fentalor.stock.module.quote.stockquote.api.response;

import java.util.List;

/**
 * Valuation history of a stock for one measure (pe, pb, ps): each day's value with the period's
 * mean and its one-deviation band, and when the data was updated (yyyyMMddHHmmssSSS).
 */
public class ValuationResponse {
    private long updateTime;
    private List<ListBean> beanList;

    public long getUpdateTime() { return updateTime; }

    public List<ListBean> getBeanList() { return beanList; }

    public static class ListBean {
        private long date;
        private double value;
        private double mean;
        private double stdUp;
        private double stdDown;

        public long getDate() { return date; }

        public double getValue() { return value; }

        public double getMean() { return mean; }

        public double getStdUp() { return stdUp; }

        public double getStdDown() { return stdDown; }
    }
}
