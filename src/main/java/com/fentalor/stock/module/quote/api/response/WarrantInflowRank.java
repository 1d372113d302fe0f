package com.fentalor.stock.module.quote.api.response;

import androidx.annotation.Keep;
import java.util.List;

/**
 * Underlyings ranked by their derivatives' net inflow: per underlying (asset) the net inflows of
 * each derivative kind, integers scaled by 10^priceBase, and the derivative bought most
 * (derivative). total counts all rows.
 */
@Keep
public class WarrantInflowRank {
    public List<NetFlowBean> data;
    public int total;

    @Keep
    public static class NetFlowBean {
        public Asset asset;
        public Derivative derivative;

        /** The derivative bought most, "--" when there is none. */
        public String selectedStock() {
            return derivative == null || derivative.name == null ? "--" : derivative.name;
        }
    }

    @Keep
    public static class Asset {
        public String market;
        public String secuCode;
        public String name;
        public int priceBase;
        public long longPosNetIn;
        public long shortPosNetIn;
        public long subNetIn;
        public long putNetIn;
        public long bullNetIn;
        public long bearNetIn;
    }

    @Keep
    public static class Derivative {
        public String market;
        public String symbol;
        public String name;
    }
}
