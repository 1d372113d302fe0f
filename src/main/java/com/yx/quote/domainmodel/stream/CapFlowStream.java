/*
 * Loads a security's money-flow payload through DataStream, which keeps the response only when it
 * passes the check, and exposes the payload's inner data.
 */
package com.yx.quote.domainmodel.stream;

import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse;
import com.yx.quote.conduct.http.api.response.CapFlowResponse;
import com.yx.quote.domainmodel.model.secu.SecuID;
import com.yx.quote.domainmodel.model.quote.data.CapFlowData;
import io.reactivex.rxjava3.core.Observable;

/** Today's money flow of a security, in and out by order size. */
public class CapFlowStream extends DataStream<CapFlowStream, CapFlowResponse> {
    private final SecuID id;

    public CapFlowStream(SecuID id) {
        this.id = id;
    }

    @Override
    public String getKeyValue() {
        // Example: an id of hk00700 gives the key "capflow_hk00700", which stays distinct from
        // other stream kinds for the same security.
        return "capflow_" + id.getId();
    }

    @Override
    protected Observable<QuoteHttpResponse<CapFlowResponse>> request(QuoteHttpLoader loader) {
        return loader.queryCapFlow(id.getId(), "");
    }

    public CapFlowData getData() {
        // Null until a load has stored a response.
        return mData == null ? null : mData.getData();
    }
}
