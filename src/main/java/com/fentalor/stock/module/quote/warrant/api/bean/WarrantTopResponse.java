package com.fentalor.stock.module.quote.warrant.api.bean;

/**
 * The picked warrants of an underlying: the best call, put, bull and bear, and the ones that rose
 * and fell most; cb_ad tells whether a CBBC campaign runs.
 */
public class WarrantTopResponse {
    public TopItem call;
    public TopItem put;
    public TopItem bull;
    public TopItem bear;
    public TopItem rise;
    public TopItem fall;
    public Boolean cb_ad;

    public Boolean hasCbAd() {
        return cb_ad;
    }

    public boolean isEmpty() {
        return call == null && put == null && bull == null && bear == null && rise == null && fall == null;
    }

    /** A warrant: code, name, change ratio (percent) and leverage. */
    public static class TopItem {
        public String code;
        public String name;
        public double roc;
        public double leverage_ratio;
    }
}
