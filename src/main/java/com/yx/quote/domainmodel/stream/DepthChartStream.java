/*
 * Requests a security's depth chart at a given level and keeps the payload through DataStream. It
 * shares DeepBookResponse with DeepBookStream but reads the chart part of it.
 */
package com.yx.quote.domainmodel.stream;

import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse;
import com.yx.quote.conduct.http.api.response.DeepBookResponse;
import com.yx.quote.domainmodel.model.secu.SecuID;
import com.yx.quote.domainmodel.model.quote.data.DepthChartQuoteData;
import io.reactivex.rxjava3.core.Observable;

/** The cumulative depth chart of a security. */
public class DepthChartStream extends DataStream<DepthChartStream, DeepBookResponse> {
    private final SecuID id;
    private final int level;

    public DepthChartStream(SecuID id, int level) {
        this.id = id;
        this.level = level;
    }

    @Override
    public String getKeyValue() {
        // Example: id hk00700 at level 10 gives "depthchart_hk00700_10".
        return "depthchart_" + id.getId() + "_" + level;
    }

    @Override
    protected Observable<QuoteHttpResponse<DeepBookResponse>> request(QuoteHttpLoader loader) {
        return loader.sendDepthChartStream(id, level);
    }

    public DepthChartQuoteData getDepthChartQuoteData() {
        // Null until a load has stored a response.
        return mData == null ? null : mData.getChart();
    }
}
