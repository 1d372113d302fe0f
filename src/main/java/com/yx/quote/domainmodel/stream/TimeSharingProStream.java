/*
 * Fetches one security's intraday lines for several days at a session and an optional trade day.
 * It exposes them as one point list per day, with the answer's price base.
 */
package com.yx.quote.domainmodel.stream;

import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse;
import com.yx.quote.conduct.http.api.response.TimeSharingProResponse;
import com.yx.quote.conduct.http.api.StockID;
import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;
import io.reactivex.rxjava3.core.Observable;

/** One security's intraday lines of several days by trading session. */
public class TimeSharingProStream extends DataStream<TimeSharingProStream, TimeSharingProResponse> {
    private final StockID id;
    private final String days;
    private final int level;
    private final int session;
    /**
     * Boxed so it may be null; a null prints as "null" in the key and is passed to the loader as
     * it is.
     */
    private final Long tradeDay;

    public TimeSharingProStream(StockID id, String days, int level, int session, Long tradeDay) {
        this.id = id;
        this.days = days;
        this.level = level;
        this.session = session;
        this.tradeDay = tradeDay;
    }

    @Override
    public String getKeyValue() {
        return "tsp_" + id.getKey() + "_" + days + "_" + level + "_" + session + "_" + tradeDay;
    }

    @Override
    protected Observable<QuoteHttpResponse<TimeSharingProResponse>> request(QuoteHttpLoader loader) {
        return loader.queryTimeSharingPro(id, days, level, session, tradeDay);
    }

    public java.util.List<java.util.List<TimeSharingData>> getDays() {
        return mData == null ? null : mData.getDays();
    }

    public int getDataOfDays() {
        // Counts the day lists, including any empty or null entries; for example, three day lists
        // give 3. Gives 0 while mData or its day list is null.
        return mData == null || mData.getDays() == null ? 0 : mData.getDays().size();
    }

    public int getPrice_base() {
        return mData == null ? 0 : mData.getPrice_base();
    }
}
