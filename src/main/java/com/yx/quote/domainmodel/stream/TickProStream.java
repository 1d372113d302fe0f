/*
 * Fetches one page of trade ticks described by a TickProRequest and exposes the ticks together
 * with the answer's cursor fields: market, trade time, start sequence id and page session. The key
 * is the request serialized by Gson, so requests with equal field values share a key.
 */
package com.yx.quote.domainmodel.stream;

import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse;
import com.yx.quote.conduct.http.api.response.TickProResponse;
import com.yx.quote.conduct.http.api.request.TickProRequest;
import com.yx.quote.domainmodel.model.quote.data.TickData;
import io.reactivex.rxjava3.core.Observable;

/** Trade ticks of a US security paged by a server cursor (trade time, sequence id, session). */
public class TickProStream extends DataStream<TickProStream, TickProResponse> {
    private final TickProRequest tickRequest;

    public TickProStream(TickProRequest tickRequest) {
        this.tickRequest = tickRequest;
    }

    @Override
    public String getKeyValue() {
        return "tickpro_" + new com.google.gson.Gson().toJson(tickRequest);
    }

    @Override
    protected Observable<QuoteHttpResponse<TickProResponse>> request(QuoteHttpLoader loader) {
        return loader.queryTickPro(tickRequest);
    }

    public java.util.List<TickData> getDatas() {
        return mData == null ? null : mData.getList();
    }

    public String getMarket() {
        return mData == null ? null : mData.getMarket();
    }

    /**
     * Each cursor getter gives 0 while mData is null, the same as a zero value in an answer.
     */
    public long getTradeTime() {
        return mData == null ? 0 : mData.getTradeTime();
    }

    public long getStartSeqId() {
        return mData == null ? 0 : mData.getStartSeqId();
    }

    public int getPageSession() {
        return mData == null ? 0 : mData.getPageSession();
    }
}
