/*
 * Gson builds the whole tree from JSON: the outer object holds a price base and a list of ListData
 * entries, and each entry nests two PriceRange bands. Every class only exposes what was parsed.
 * Missing numbers read as 0, while a missing list or band stays null, so callers must check
 * getList, getSeventyPer and getNinetyPer before use.
 */
package com.yx.quote.domainmodel.model.quote.data;

import com.google.gson.annotations.SerializedName;

/** Holding cost distribution of a stock, one entry a trade day. */
public class ChipDistributionData {
    /**
     * Covers the whole response; each ListData also carries its own priceBase, and nothing here
     * relates the two.
     */
    @SerializedName("price_base")
    private int price_base;
    @SerializedName("list")
    private java.util.List<ListData> list;

    public int getPrice_base() {
        return price_base;
    }

    public java.util.List<ListData> getList() {
        return list;
    }

    /** The price band that holds a given share of the chips. */
    public static class PriceRange {
        /**
         * Both ends are taken as sent; nothing here checks that beginPrice does not exceed
         * endPrice.
         */
        @SerializedName("beginPrice")
        private double beginPrice;
        @SerializedName("endPrice")
        private double endPrice;

        public double getBeginPrice() {
            return beginPrice;
        }

        public double getEndPrice() {
            return endPrice;
        }
    }

    public static class ListData {
        @SerializedName("tradeDay")
        private long tradeDay;
        @SerializedName("priceBase")
        private int priceBase;
        @SerializedName("avgCost")
        private double avgCost;
        @SerializedName("winnerRate")
        private double winnerRate;
        @SerializedName("chipCoincidence")
        private double chipCoincidence;
        @SerializedName("supPosition")
        private double supPosition;
        @SerializedName("pressPosition")
        private double pressPosition;
        /**
         * seventyPer and ninetyPer are separate nested JSON objects, parsed independently; neither
         * is derived from the other or from avgCost.
         */
        @SerializedName("seventyPer")
        private PriceRange seventyPer;
        @SerializedName("ninetyPer")
        private PriceRange ninetyPer;
        /**
         * rela_netchng, rela_pctchng and conv_price are read as sent alongside the chip figures;
         * nothing here computes them.
         */
        @SerializedName("rela_netchng")
        private double rela_netchng;
        @SerializedName("rela_pctchng")
        private double rela_pctchng;
        @SerializedName("conv_price")
        private double conv_price;

        public long getTradeDay() {
            return tradeDay;
        }

        public int getPriceBase() {
            return priceBase;
        }

        public double getAvgCost() {
            return avgCost;
        }

        public double getWinnerRate() {
            return winnerRate;
        }

        public double getChipCoincidence() {
            return chipCoincidence;
        }

        public double getSupPosition() {
            return supPosition;
        }

        public double getPressPosition() {
            return pressPosition;
        }

        public PriceRange getSeventyPer() {
            return seventyPer;
        }

        public PriceRange getNinetyPer() {
            return ninetyPer;
        }

        public double getRela_netchng() {
            return rela_netchng;
        }

        public double getRela_pctchng() {
            return rela_pctchng;
        }

        public double getConv_price() {
            return conv_price;
        }
    }
}
