/*
 * Requests a security's order book by book type and merge flag, keeps the payload through
 * DataStream, and exposes only its book part. The key holds id, book type, merge flag and level,
 * so each combination is its own stream.
 */
package com.yx.quote.domainmodel.stream;

import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse;
import com.yx.quote.conduct.http.api.response.DeepBookResponse;
import com.yx.quote.domainmodel.model.secu.SecuID;
import com.yx.quote.domainmodel.model.quote.data.DeepQuoteData;
import io.reactivex.rxjava3.core.Observable;

/** The depth order book of a security; merged joins the levels of one price. */
public class DeepBookStream extends DataStream<DeepBookStream, DeepBookResponse> {
    private final SecuID id;
    private final int bookType;
    private final boolean merged;
    private final int level;

    public DeepBookStream(SecuID id, int bookType, boolean merged, int level) {
        this.id = id;
        this.bookType = bookType;
        this.merged = merged;
        this.level = level;
    }

    @Override
    public String getKeyValue() {
        return "book_" + id.getId() + "_" + bookType + "_" + merged + "_" + level;
    }

    @Override
    protected Observable<QuoteHttpResponse<DeepBookResponse>> request(QuoteHttpLoader loader) {
        // Only id, bookType and merged go to the loader; level changes just the key.
        return loader.sendDeepBookStream(id, bookType, merged);
    }

    public DeepQuoteData getDeepData() {
        // Null until a load has stored a response.
        return mData == null ? null : mData.getBook();
    }
}
