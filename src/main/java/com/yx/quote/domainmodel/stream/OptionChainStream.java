package com.yx.quote.domainmodel.stream;

import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse;
import com.yx.quote.conduct.http.api.response.OptionChainResponse;
import com.yx.quote.domainmodel.model.secu.SecuID;
import com.yx.quote.domainmodel.model.quote.data.OptionChainData;
import io.reactivex.rxjava3.core.Observable;

/** A page of an option chain of one underlying and maturity, from a strike price on. */
public class OptionChainStream extends DataStream<OptionChainStream, OptionChainResponse> {
    private final SecuID underlying;
    private final long maturityDate;
    private final double nextPageBegin;
    private final int count;
    private final int direction;
    private final int maturityPeriodType;

    public OptionChainStream(SecuID underlying, long maturityDate, double nextPageBegin, int count, int direction, int maturityPeriodType) {
        this.underlying = underlying;
        this.maturityDate = maturityDate;
        this.nextPageBegin = nextPageBegin;
        this.count = count;
        this.direction = direction;
        this.maturityPeriodType = maturityPeriodType;
    }

    @Override
    public String getKeyValue() {
        return "option_" + underlying.getId() + "_" + maturityDate + "_" + nextPageBegin + "_" + count + "_" + direction + "_" + maturityPeriodType;
    }

    @Override
    protected Observable<QuoteHttpResponse<OptionChainResponse>> request(QuoteHttpLoader loader) {
        return loader.queryOptionChain(underlying.getMarket(), underlying.getCode(), maturityDate, nextPageBegin, count, direction, maturityPeriodType);
    }

    public java.util.List<OptionChainData> getDatas() {
        return mData == null ? null : mData.getList();
    }

    /** The calls of the page (call_put_flag 1) in the order given; null when there is no answer. */
    public java.util.List<OptionChainData> getCall() {
        return byFlag(1);
    }

    /** The puts of the page (call_put_flag 2) in the order given; null when there is no answer. */
    public java.util.List<OptionChainData> getPut() {
        return byFlag(2);
    }

    private java.util.List<OptionChainData> byFlag(int flag) {
        java.util.List<OptionChainData> all = getDatas();
        if (all == null) return null;
        java.util.List<OptionChainData> list = new java.util.ArrayList<>();
        for (OptionChainData data : all) {
            if (data != null && data.getCall_put_flag() == flag) list.add(data);
        }
        return list;
    }
}
