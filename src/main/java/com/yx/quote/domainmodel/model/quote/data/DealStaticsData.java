/*
 * Maps a volume-by-price reply from JSON through Gson: the outer object holds the day totals and
 * latestTime, and each PriceData row holds one tradePrice with its volume, bidSize and askSize.
 * All numbers are primitives, so a missing key reads as 0 rather than null.
 */
package com.yx.quote.domainmodel.model.quote.data;

import com.google.gson.annotations.SerializedName;

/** Volume by price of a trade day: totals and one row per traded price. */
public class DealStaticsData {
    @SerializedName("latestTime")
    private long latestTime;
    @SerializedName("totalBidCount")
    private long totalBidCount;
    @SerializedName("totalAskCount")
    private long totalAskCount;
    @SerializedName("totalBothCount")
    private long totalBothCount;
    @SerializedName("priceData")
    private java.util.List<PriceData> priceData;

    public long getLatestTime() {
        return latestTime;
    }

    public long getTotalBidCount() {
        return totalBidCount;
    }

    public long getTotalAskCount() {
        return totalAskCount;
    }

    public long getTotalBothCount() {
        return totalBothCount;
    }

    public java.util.List<PriceData> getPriceData() {
        return priceData;
    }

    public static class PriceData {
        @SerializedName("tradePrice")
        private double tradePrice;
        @SerializedName("volume")
        private long volume;
        @SerializedName("bidSize")
        private long bidSize;
        @SerializedName("askSize")
        private long askSize;

        public double getTradePrice() {
            return tradePrice;
        }

        public long getVolume() {
            return volume;
        }

        public long getBidSize() {
            return bidSize;
        }

        public long getAskSize() {
            return askSize;
        }
    }
}
