package com.fentalor.stock.module.quote.api.response;

import java.util.List;

/**
 * Recent changes of a stock's Stock Connect holdings, one row a period.
 */
public class GGTHoldChangeResponse {
    private List<ListBean> list;

    public List<ListBean> getList() { return list; }

    public static class ListBean {
        private String period;
        private long changeVolume;
        private double changeRatio;

        public String getPeriod() { return period; }

        public long getChangeVolume() { return changeVolume; }

        public double getChangeRatio() { return changeRatio; }
    }
}
