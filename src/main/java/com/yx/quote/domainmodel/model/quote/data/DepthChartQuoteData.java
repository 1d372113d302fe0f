/*
 * Maps a depth chart reply from JSON through Gson: a priceBase and a list of DepthData points,
 * each a price with bid and ask volumes.
 */
package com.yx.quote.domainmodel.model.quote.data;

import com.google.gson.annotations.SerializedName;

/** Cumulative bid and ask volume by price. */
public class DepthChartQuoteData {
    @SerializedName("priceBase")
    private int priceBase;
    @SerializedName("depthDataList")
    private java.util.List<DepthData> depthDataList;

    public int getPriceBase() {
        return priceBase;
    }

    public java.util.List<DepthData> getDepthDataList() {
        return depthDataList;
    }

    public static class DepthData {
        @SerializedName("price")
        private double price;
        @SerializedName("bidVolume")
        private long bidVolume;
        @SerializedName("askVolume")
        private long askVolume;

        public double getPrice() {
            return price;
        }

        public long getBidVolume() {
            return bidVolume;
        }

        public long getAskVolume() {
            return askVolume;
        }
    }
}
