/*
 * Fetches one security's intraday line for a days value, level, type and optional trade day. It
 * exposes the point list and the answer's price base, and every argument goes into both the key
 * and the request.
 */
package com.yx.quote.domainmodel.stream;

import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse;
import com.yx.quote.conduct.http.api.response.TimeSharingResponse;
import com.yx.quote.conduct.http.api.StockID;
import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;
import io.reactivex.rxjava3.core.Observable;

/** One security's intraday line for a number of days (or one trade day). */
public class TimeSharingStream extends DataStream<TimeSharingStream, TimeSharingResponse> {
    private final StockID id;
    private final String days;
    private final int level;
    private final int type;
    /**
     * May be null; the key then ends in "null", which differs from any day number.
     */
    private final Long tradeDay;

    public TimeSharingStream(StockID id, String days, int level, int type, Long tradeDay) {
        this.id = id;
        this.days = days;
        this.level = level;
        this.type = type;
        this.tradeDay = tradeDay;
    }

    @Override
    public String getKeyValue() {
        return "ts_" + id.getKey() + "_" + days + "_" + level + "_" + type + "_" + tradeDay;
    }

    @Override
    protected Observable<QuoteHttpResponse<TimeSharingResponse>> request(QuoteHttpLoader loader) {
        return loader.queryTimeSharing(id, days, level, type, tradeDay);
    }

    public java.util.List<TimeSharingData> getDatas() {
        return mData == null ? null : mData.getList();
    }

    public int getPrice_base() {
        // 0 while mData is null.
        return mData == null ? 0 : mData.getPrice_base();
    }
}
