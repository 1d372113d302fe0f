package com.fentalor.stock.module.quote.warrant.api.bean;

import java.util.List;

/**
 * A page of the warrant list: market, underlying code (null for all), rows from..from+count,
 * sort type and direction (1 descending, 0 ascending) and the filter.
 */
public class WarrantRequest {
    public String market;
    public String security_code;
    public int from;
    public int count;
    public int sort_direction;
    public int sort_type;
    public FilterBean filter;

    /**
     * The filter: issuer ids, warrant types, expiry months, moneyness (0 any) and value ranges
     * scaled by 10000 (null: no condition).
     */
    public static class FilterBean {
        public List<Integer> issuer;
        public List<Integer> type;
        public List<ConditionBean> to_expire_date;
        public int moneyness;
        public ConditionBean leverage_ratio;
        public ConditionBean premium;
        public ConditionBean outstanding_ratio;
        public ConditionBean strike_price;
        public ConditionBean exchange_ratio;
        public ConditionBean call_price;
        public ConditionBean implied_volatility;

        /** A range low..up; an up of 0 means no upper bound. */
        public static class ConditionBean {
            public long low;
            public long up;

            public ConditionBean(long low, long up) {
                this.low = low;
                this.up = up;
            }
        }
    }
}
