/*
 * Maps an order book from JSON through Gson into a list of PositionItem levels, each with ask and
 * bid price, size and order count, plus the cittthan figure for the whole book. Every field is
 * boxed, so a value the reply omits comes back as null instead of 0.
 */
package com.yx.quote.domainmodel.model.quote.data;

import com.google.gson.annotations.SerializedName;

/** The order book: one item per price level, and the order imbalance (cittthan, in percent). */
public class PositionQuoteData {
    @SerializedName("cittthan")
    private Double cittthan;
    @SerializedName("position_list")
    private java.util.List<PositionItem> position_list;

    public Double getCittthan() {
        return cittthan;
    }

    public java.util.List<PositionItem> getPosition_list() {
        return position_list;
    }

    public static class PositionItem {
        /**
         * If a level's JSON lacks a side, that side's three getters return null, and unboxing them
         * unchecked throws NullPointerException.
         */
        @SerializedName("ask_price")
        private Double ask_price;
        @SerializedName("ask_size")
        private Long ask_size;
        @SerializedName("ask_order_count")
        private Integer ask_order_count;
        @SerializedName("bid_price")
        private Double bid_price;
        @SerializedName("bid_size")
        private Long bid_size;
        @SerializedName("bid_order_count")
        private Integer bid_order_count;

        public Double getAsk_price() {
            return ask_price;
        }

        public Long getAsk_size() {
            return ask_size;
        }

        public Integer getAsk_order_count() {
            return ask_order_count;
        }

        public Double getBid_price() {
            return bid_price;
        }

        public Long getBid_size() {
            return bid_size;
        }

        public Integer getBid_order_count() {
            return bid_order_count;
        }
    }
}
