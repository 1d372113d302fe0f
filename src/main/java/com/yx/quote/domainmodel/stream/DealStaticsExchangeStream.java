/*
 * Requests volume-by-exchange statistics for a StockID and a trade day, filtered and sorted by the
 * int options, and keeps the payload through DataStream. Market, symbol and grey market all come
 * from the id.
 */
package com.yx.quote.domainmodel.stream;

import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse;
import com.yx.quote.conduct.http.api.response.DealStaticsExchangeResponse;
import com.yx.quote.conduct.http.api.StockID;
import com.yx.quote.domainmodel.model.quote.data.DealStaticsExchangeData;
import io.reactivex.rxjava3.core.Observable;

/** Volume by exchange of a trade day. */
public class DealStaticsExchangeStream extends DataStream<DealStaticsExchangeStream, DealStaticsExchangeResponse> {
    private final StockID id;
    private final Long tradeDay;
    private final int type;
    private final int bidOrAskType;
    private final int marketTimeType;
    private final int sortType;
    private final int sortMode;

    public DealStaticsExchangeStream(StockID id, Long tradeDay, int type, int bidOrAskType, int marketTimeType, int sortType, int sortMode) {
        this.id = id;
        this.tradeDay = tradeDay;
        this.type = type;
        this.bidOrAskType = bidOrAskType;
        this.marketTimeType = marketTimeType;
        this.sortType = sortType;
        this.sortMode = sortMode;
    }

    @Override
    public String getKeyValue() {
        // Every request parameter is in the key, so streams that differ in any one of them never
        // share a result or a cancel; a null tradeDay appears as the text "null".
        return "dealex_" + id.getKey() + "_" + tradeDay + "_" + type + "_" + bidOrAskType + "_" + marketTimeType + "_" + sortType + "_" + sortMode;
    }

    @Override
    protected Observable<QuoteHttpResponse<DealStaticsExchangeResponse>> request(QuoteHttpLoader loader) {
        // The loader takes tradeDay after marketTimeType, unlike the constructor order; keep that
        // order when adding parameters.
        return loader.queryDealStaticsExchange(id.getMarket(), id.getSymbol(), id.getGreyMarket(), type, bidOrAskType, marketTimeType, tradeDay, sortType, sortMode);
    }

    public DealStaticsExchangeData getDealStaticsData() {
        return mData == null ? null : mData.getData();
    }
}
