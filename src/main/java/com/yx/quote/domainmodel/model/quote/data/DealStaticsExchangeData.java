/*
 * Maps a volume-by-exchange reply from JSON through Gson: one latestTime plus a list of
 * ExchangeData rows, each giving an exchange's volume, turnover, deal count, averages and ratios.
 * Every numeric field is primitive, so an omitted key becomes 0 and cannot be told apart from a
 * real zero.
 */
package com.yx.quote.domainmodel.model.quote.data;

import com.google.gson.annotations.SerializedName;

/** Volume by exchange of a trade day: one row per exchange. */
public class DealStaticsExchangeData {
    @SerializedName("latestTime")
    private long latestTime;
    @SerializedName("exchangeData")
    private java.util.List<ExchangeData> exchangeData;

    public long getLatestTime() {
        return latestTime;
    }

    public java.util.List<ExchangeData> getExchangeData() {
        return exchangeData;
    }

    public static class ExchangeData {
        @SerializedName("exchange")
        private String exchange;
        @SerializedName("volume")
        private long volume;
        @SerializedName("volumeRatio")
        private double volumeRatio;
        @SerializedName("turnover")
        private double turnover;
        @SerializedName("turnoverRatio")
        private double turnoverRatio;
        @SerializedName("dealCount")
        private long dealCount;
        @SerializedName("avgPrice")
        private double avgPrice;
        @SerializedName("avgVolume")
        private double avgVolume;

        public String getExchange() {
            return exchange;
        }

        public long getVolume() {
            return volume;
        }

        public double getVolumeRatio() {
            return volumeRatio;
        }

        public double getTurnover() {
            return turnover;
        }

        public double getTurnoverRatio() {
            return turnoverRatio;
        }

        public long getDealCount() {
            return dealCount;
        }

        public double getAvgPrice() {
            return avgPrice;
        }

        public double getAvgVolume() {
            return avgVolume;
        }
    }
}
