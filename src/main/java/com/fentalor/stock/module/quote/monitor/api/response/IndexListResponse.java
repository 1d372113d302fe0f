package com.fentalor.stock.module.quote.monitor.api.response;

import java.util.List;

/** The indexes of each market ("hk", "us", "hs"). */
public class IndexListResponse {
    private List<MonitorIndexBean> hk;
    private List<MonitorIndexBean> us;
    private List<MonitorIndexBean> hs;

    /** The indexes of a market; null for any other market. */
    public List<MonitorIndexBean> getIndexBeansByMarket(String market) {
        if ("hk".equals(market)) {
            return hk;
        } else if ("us".equals(market)) {
            return us;
        } else if ("hs".equals(market)) {
            return hs;
        }
        return null;
    }
}
