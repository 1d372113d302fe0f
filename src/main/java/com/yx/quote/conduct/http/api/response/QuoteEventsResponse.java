/*
 * Reply of the chart events query. It holds a list of ListBean, each with a date, a type string
 * and a ContentBean. The ContentBean's bought and sold lists hold OrderBean entries with price,
 * quantity and time. The nesting follows the JSON: listBeans, then content, then boughtBeans and
 * soldBeans.
 */
package com.yx.quote.conduct.http.api.response;

import com.google.gson.annotations.SerializedName;

/** Events on a chart: quote events and the user's own orders. */
public class QuoteEventsResponse {
    @SerializedName("listBeans")
    private java.util.List<ListBean> listBeans;

    public java.util.List<ListBean> getListBeans() {
        return listBeans;
    }

    public static class ListBean {
        @SerializedName("date")
        private long date;
        /**
         * type stays a raw string; nothing in this class branches on it.
         */
        @SerializedName("type")
        private String type;
        @SerializedName("content")
        private ContentBean content;

        public long getDate() {
            return date;
        }

        public String getType() {
            return type;
        }

        public ContentBean getContent() {
            return content;
        }
    }

    public static class ContentBean {
        /**
         * Either list is null when its key is absent, since Gson does not put an empty list in
         * place of a missing key.
         */
        @SerializedName("boughtBeans")
        private java.util.List<OrderBean> boughtBeans;
        @SerializedName("soldBeans")
        private java.util.List<OrderBean> soldBeans;

        public java.util.List<OrderBean> getBoughtBeans() {
            return boughtBeans;
        }

        public java.util.List<OrderBean> getSoldBeans() {
            return soldBeans;
        }
    }

    public static class OrderBean {
        @SerializedName("price")
        private double price;
        /**
         * quantity is a long, so counts beyond the int range still parse.
         */
        @SerializedName("quantity")
        private long quantity;
        @SerializedName("time")
        private long time;

        public double getPrice() {
            return price;
        }

        public long getQuantity() {
            return quantity;
        }

        public long getTime() {
            return time;
        }
    }
}
