/*
 * Reply listing the stocks that have grey-market quotes. Each ListBean carries a market, a code
 * and the supportGreyMarkets value, and its fields can be set as well as read.
 */
package com.yx.quote.conduct.http.api.response;

import com.google.gson.annotations.SerializedName;

/** The HK stocks that have grey-market quotes and their sources. */
public class GreyStockListResponse {
    @SerializedName("list")
    private java.util.List<ListBean> list;

    public java.util.List<ListBean> getList() {
        return list;
    }

    /**
     * Static nested, so Gson can create it without an enclosing reply instance.
     */
    public static class ListBean {
        @SerializedName("market")
        private String market;
        @SerializedName("code")
        private String code;
        /**
         * This class keeps supportGreyMarkets as a plain int without interpreting it; a missing
         * key leaves it 0.
         */
        @SerializedName("supportGreyMarkets")
        private int supportGreyMarkets;

        public String getMarket() {
            return market;
        }

        public void setMarket(String market) {
            this.market = market;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public int getSupportGreyMarkets() {
            return supportGreyMarkets;
        }

        public void setSupportGreyMarkets(int supportGreyMarkets) {
            this.supportGreyMarkets = supportGreyMarkets;
        }
    }
}
