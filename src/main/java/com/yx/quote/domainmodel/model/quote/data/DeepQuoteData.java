/*
 * Maps a depth order book from JSON through Gson into a list of DeepData rows, each pairing a bid
 * Level with an ask Level; priceBase appears both on the whole book and on each row.
 */
package com.yx.quote.domainmodel.model.quote.data;

import com.google.gson.annotations.SerializedName;

/** The depth order book: one row per level with its bid and ask. */
public class DeepQuoteData {
    @SerializedName("priceBase")
    private int priceBase;
    /**
     * The Java name deepList differs from the JSON key lorreRelList, so renaming the field is
     * harmless but changing the annotation breaks parsing.
     */
    @SerializedName("lorreRelList")
    private java.util.List<DeepData> deepList;

    public int getPriceBase() {
        return priceBase;
    }

    public java.util.List<DeepData> getDeepList() {
        return deepList;
    }

    public static class DeepData {
        @SerializedName("priceBase")
        private int priceBase;
        @SerializedName("bid")
        private Level bid;
        @SerializedName("ask")
        private Level ask;

        public int getPriceBase() {
            return priceBase;
        }

        public Level getBid() {
            return bid;
        }

        public Level getAsk() {
            return ask;
        }
    }

    public static class Level {
        @SerializedName("price")
        private double price;
        @SerializedName("size")
        private long size;
        @SerializedName("orderCount")
        private int orderCount;

        public double getPrice() {
            return price;
        }

        public long getSize() {
            return size;
        }

        public int getOrderCount() {
            return orderCount;
        }
    }
}
