package com.yx.quote.conduct.http.api.response;

import com.google.gson.annotations.SerializedName;
import com.yx.quote.domainmodel.model.quote.data.DepthChartQuoteData;
import com.yx.quote.domainmodel.model.quote.data.DeepQuoteData;

/** The depth order book, or the depth chart, of a security. */
public class DeepBookResponse {
    @SerializedName("book")
    private DeepQuoteData book;
    @SerializedName("chart")
    private DepthChartQuoteData chart;

    public DeepQuoteData getBook() {
        return book;
    }

    public DepthChartQuoteData getChart() {
        return chart;
    }
}
