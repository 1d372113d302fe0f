/*
 * Requests volume-by-price statistics for a market, symbol and trade day with filter and sort
 * options, and keeps the payload through DataStream. A null greyMarket selects the loader overload
 * that sends no grey-market value.
 */
package com.yx.quote.domainmodel.stream;

import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse;
import com.yx.quote.conduct.http.api.response.DealStaticsResponse;
import com.yx.quote.domainmodel.model.quote.data.DealStaticsData;
import io.reactivex.rxjava3.core.Observable;

/** Volume by price of a trade day. */
public class DealStaticsStream extends DataStream<DealStaticsStream, DealStaticsResponse> {
    private final String market;
    private final String symbol;
    private final Integer greyMarket;
    private final Long tradeDay;
    private final int type;
    private final int bidOrAskType;
    private final int marketTimeType;
    private final int sortType;
    private final int sortMode;

    public DealStaticsStream(String market, String symbol, Integer greyMarket, Long tradeDay, int type, int bidOrAskType, int marketTimeType, int sortType, int sortMode) {
        this.market = market;
        this.symbol = symbol;
        this.greyMarket = greyMarket;
        this.tradeDay = tradeDay;
        this.type = type;
        this.bidOrAskType = bidOrAskType;
        this.marketTimeType = marketTimeType;
        this.sortType = sortType;
        this.sortMode = sortMode;
    }

    public String getMarket() {
        return market;
    }

    @Override
    public String getKeyValue() {
        // Market and symbol join with no separator, and a null greyMarket or tradeDay becomes
        // "null"; for example market hk, symbol 00700, no grey market, tradeDay null and options
        // 1,0,0,1,0 give "deal_hk00700_null_null_1_0_0_1_0".
        return "deal_" + market + symbol + "_" + greyMarket + "_" + tradeDay + "_" + type + "_" + bidOrAskType + "_" + marketTimeType + "_" + sortType + "_" + sortMode;
    }

    @Override
    protected Observable<QuoteHttpResponse<DealStaticsResponse>> request(QuoteHttpLoader loader) {
        // Both overloads take tradeDay after marketTimeType, not in constructor order.
        return greyMarket == null ? loader.queryDealStatics(market, symbol, type, bidOrAskType, marketTimeType, tradeDay, sortType, sortMode)
                : loader.queryDealStatics(market, symbol, greyMarket, type, bidOrAskType, marketTimeType, tradeDay, sortType, sortMode);
    }

    public DealStaticsData getDealStaticsData() {
        return mData == null ? null : mData.getData();
    }
}
