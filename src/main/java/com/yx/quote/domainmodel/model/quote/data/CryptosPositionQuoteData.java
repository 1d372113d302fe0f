/*
 * Carries a crypto order book as Gson fills it from JSON: the outer object holds the list of
 * levels, and each CryptosPositionItem holds one level's ask and bid. Nothing here computes or
 * checks a value; callers read the getters after deserialization.
 */
package com.yx.quote.domainmodel.model.quote.data;

import com.google.gson.annotations.SerializedName;

/** The crypto order book; prices and sizes come as numbers. */
public class CryptosPositionQuoteData {
    @SerializedName("position_list")
    private java.util.List<CryptosPositionItem> position_list;

    public java.util.List<CryptosPositionItem> getPosition_list() {
        return position_list;
    }

    public static class CryptosPositionItem {
        @SerializedName("ask_price")
        private Double ask_price;
        @SerializedName("ask_size")
        private Double ask_size;
        @SerializedName("bid_price")
        private Double bid_price;
        @SerializedName("bid_size")
        private Double bid_size;
        /**
         * Kept as String, these hold the sent text digit for digit, whereas the Double fields
         * above go through binary floating point, which cannot store values such as 0.1 exactly.
         */
        @SerializedName("ask_price_str")
        private String ask_price_str;
        @SerializedName("ask_size_str")
        private String ask_size_str;
        @SerializedName("bid_price_str")
        private String bid_price_str;
        @SerializedName("bid_size_str")
        private String bid_size_str;

        public Double getAsk_price() {
            return ask_price;
        }

        public Double getAsk_size() {
            return ask_size;
        }

        public Double getBid_price() {
            return bid_price;
        }

        public Double getBid_size() {
            return bid_size;
        }

        public String getAsk_price_str() {
            return ask_price_str;
        }

        public String getAsk_size_str() {
            return ask_size_str;
        }

        public String getBid_price_str() {
            return bid_price_str;
        }

        public String getBid_size_str() {
            return bid_size_str;
        }
    }
}
