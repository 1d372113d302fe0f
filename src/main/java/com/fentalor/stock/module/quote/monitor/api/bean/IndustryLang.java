package com.fentalor.stock.module.quote.monitor.api.bean;

import java.util.List;

/** The industry lists of one language, one versioned list per market (hs, hk, us). */
public class IndustryLang {
    private MarketIndustries hs;
    private MarketIndustries hk;
    private MarketIndustries us;

    public MarketIndustries getHs() {
        return hs;
    }

    public void setHs(MarketIndustries hs) {
        this.hs = hs;
    }

    public MarketIndustries getHk() {
        return hk;
    }

    public void setHk(MarketIndustries hk) {
        this.hk = hk;
    }

    public MarketIndustries getUs() {
        return us;
    }

    public void setUs(MarketIndustries us) {
        this.us = us;
    }

    /** The industries of "hs", "hk" or "us"; null for another market or a list not loaded. */
    public List<Industry> getIndustriesByMarket(String market) {
        MarketIndustries lists = "hs".equals(market) ? hs : "hk".equals(market) ? hk : "us".equals(market) ? us : null;
        return lists == null ? null : lists.getList();
    }

    /** One market's industries; a higher version replaces the cached list. */
    public static class MarketIndustries {
        private int version;
        private List<Industry> list;

        public int getVersion() {
            return version;
        }

        public List<Industry> getList() {
            return list;
        }
    }
}
