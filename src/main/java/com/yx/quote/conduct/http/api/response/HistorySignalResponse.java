/*
 * Reply of past trading signals: a list of SignalBean, each with a time, a signalChg code and a
 * price, read-only after parsing.
 */
package com.yx.quote.conduct.http.api.response;

import com.google.gson.annotations.SerializedName;

/** Past trading signals of a stock; signalChg up to 3 is a buy signal. */
public class HistorySignalResponse {
    @SerializedName("list")
    private java.util.List<SignalBean> list;

    public java.util.List<SignalBean> getList() {
        return list;
    }

    public static class SignalBean {
        @SerializedName("time")
        private long time;
        /**
         * When a key is missing, Gson leaves its field at zero: time and signalChg at 0 and price
         * at 0.0.
         */
        @SerializedName("signalChg")
        private int signalChg;
        @SerializedName("price")
        private double price;

        public long getTime() {
            return time;
        }

        public int getSignalChg() {
            return signalChg;
        }

        public double getPrice() {
            return price;
        }
    }
}
