/*
 * Fetches trade ticks of one security from a start sequence id and trade time, with count, level
 * and type. It exposes the tick list and the answer's price base. All six arguments go, in the
 * same order, into the key and the request, so streams with equal arguments share a key.
 */
package com.yx.quote.domainmodel.stream;

import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse;
import com.yx.quote.conduct.http.api.response.TickResponse;
import com.yx.quote.conduct.http.api.StockID;
import com.yx.quote.domainmodel.model.quote.data.TickData;
import io.reactivex.rxjava3.core.Observable;

/** Trade ticks of a security from a sequence id and time on. */
public class TickStream extends DataStream<TickStream, TickResponse> {
    private final StockID id;
    private final long start;
    private final long tradeTime;
    private final int count;
    private final int level;
    private final int type;

    public TickStream(StockID id, long start, long tradeTime, int count, int level, int type) {
        this.id = id;
        this.start = start;
        this.tradeTime = tradeTime;
        this.count = count;
        this.level = level;
        this.type = type;
    }

    @Override
    public String getKeyValue() {
        return "tick_" + id.getKey() + "_" + start + "_" + tradeTime + "_" + count + "_" + level + "_" + type;
    }

    @Override
    protected Observable<QuoteHttpResponse<TickResponse>> request(QuoteHttpLoader loader) {
        return loader.queryTick(id, start, tradeTime, count, level, type);
    }

    public String getMarket() {
        // Read from the id, not the answer, so it is available before any data arrives.
        return id.getMarket();
    }

    public java.util.List<TickData> getDatas() {
        return mData == null ? null : mData.getList();
    }

    public int getPrice_base() {
        // 0 while mData is null.
        return mData == null ? 0 : mData.getPrice_base();
    }
}
