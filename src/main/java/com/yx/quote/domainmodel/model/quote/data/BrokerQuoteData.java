package com.yx.quote.domainmodel.model.quote.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The HK broker queue of a quote: the broker ids waiting at the best bid and the best ask. */
public class BrokerQuoteData {
    @SerializedName("bid_broker")
    private List<String> bid_broker;
    @SerializedName("ask_broker")
    private List<String> ask_broker;

    public List<String> getBid_broker() {
        return bid_broker;
    }

    public List<String> getAsk_broker() {
        return ask_broker;
    }
}
