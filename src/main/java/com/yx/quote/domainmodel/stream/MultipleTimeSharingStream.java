/*
 * Fetches the intraday lines of a list of securities in one HTTP call and exposes them as a map
 * from a string to each security's points. The ids, days and level go both into the key and,
 * unchanged, to the loader.
 */
package com.yx.quote.domainmodel.stream;

import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse;
import com.yx.quote.conduct.http.api.response.MultipleTimeSharingResponse;
import com.yx.quote.conduct.http.api.StockID;
import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;
import io.reactivex.rxjava3.core.Observable;

/** Intraday lines of several securities, keyed by security id. */
public class MultipleTimeSharingStream extends DataStream<MultipleTimeSharingStream, MultipleTimeSharingResponse> {
    private final java.util.List<StockID> ids;
    private final String days;
    private final int level;

    public MultipleTimeSharingStream(java.util.List<StockID> ids, String days, int level) {
        this.ids = ids;
        this.days = days;
        this.level = level;
    }

    @Override
    public String getKeyValue() {
        // The list prints through its own toString, so the same ids in another order give a
        // different key.
        return "mts_" + ids + "_" + days + "_" + level;
    }

    @Override
    protected Observable<QuoteHttpResponse<MultipleTimeSharingResponse>> request(QuoteHttpLoader loader) {
        return loader.queryMultipleTimeSharing(ids, days, level);
    }

    public java.util.Map<String, java.util.List<TimeSharingData>> getDataInfos() {
        return mData == null ? null : mData.getDataInfos();
    }
}
