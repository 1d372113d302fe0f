/*
 * Base for streams whose answer is one payload: a subclass supplies only the HTTP call, and load
 * wraps it to store the payload in mData when checkResponse accepts it. copyData passes mData on
 * to another stream of this family.
 */
package com.yx.quote.domainmodel.stream;

import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse;
import com.yx.quote.domainmodel.base.DomainModelStream;

import io.reactivex.rxjava3.core.Observable;

/** A stream whose answer is one response payload D, kept as it came. */
abstract class DataStream<T extends DataStream, D> extends DomainModelStream<T> {
    protected D mData;

    protected abstract Observable<QuoteHttpResponse<D>> request(QuoteHttpLoader loader);

    @Override
    public Observable<?> load(QuoteHttpLoader loader) {
        return request(loader).map(r -> {
            // A rejected response leaves the earlier mData in place, and the response still flows
            // on to the subscriber.
            if (checkResponse(r)) mData = r.getData();
            return r;
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void copyData(DomainModelStream newStream) {
        super.copyData(newStream);
        if (newStream instanceof DataStream) mData = (D) ((DataStream) newStream).mData;
    }
}
