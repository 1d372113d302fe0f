/*
 * Loads realtime quotes for a list of securities through the HTTP loader and keeps the returned
 * list in mInfos, which the getters read. load maps each response: only one that passes
 * checkResponse and carries data replaces mInfos, and the response passes on unchanged. copyData
 * first runs the parent's copy, then takes mInfos from another RealtimeStream.
 */
package com.yx.quote.domainmodel.stream;

import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.conduct.http.api.StockID;
import com.yx.quote.domainmodel.base.SubscribableStream;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;

/** Realtime quotes of a set of securities at a permission level; type "rt" asks for realtime data only. */
public class RealtimeStream extends SubscribableStream {
    private final List<StockID> mIds;
    private final int mRequestType;
    private final String mType;
    private final int mLevel;
    /**
     * Null until a checked response with data arrives; a later failed response keeps the earlier
     * list.
     */
    private List<QuoteInfo> mInfos;

    public RealtimeStream(List<StockID> ids, int requestType, String type, int level) {
        mIds = ids;
        mRequestType = requestType;
        mType = type;
        mLevel = level;
    }

    @Override
    public String getKeyValue() {
        // Built from type, level and each id's key in list order; mRequestType is not part of it,
        // so streams that differ only in it share a key.
        StringBuilder key = new StringBuilder("realtime_").append(mType).append('_').append(mLevel);
        for (StockID id : mIds) key.append('_').append(id.getKey());
        return key.toString();
    }

    @Override
    public Observable<?> load(QuoteHttpLoader loader) {
        return loader.queryRealtimes(mIds, mType, mLevel).map(r -> {
            if (checkResponse(r) && r.getData() != null) mInfos = r.getData().getList();
            return r;
        });
    }

    @Override
    protected void copyData(com.yx.quote.domainmodel.base.DomainModelStream newStream) {
        super.copyData(newStream);
        if (newStream instanceof RealtimeStream) mInfos = ((RealtimeStream) newStream).mInfos;
    }

    public List<StockID> getIds() {
        return mIds;
    }

    public int getRequestType() {
        return mRequestType;
    }

    public int getLevel() {
        return mLevel;
    }

    /** The quote level the stream was built for (same as getLevel). */
    public int getQuoteLevel() {
        return mLevel;
    }

    public List<QuoteInfo> getInfos() {
        return mInfos;
    }

    public QuoteInfo getSingleInfo() {
        // Null when there is no list or an empty one; otherwise the first quote.
        return mInfos == null || mInfos.isEmpty() ? null : mInfos.get(0);
    }

    public StockID getSingleSecuID() {
        return mIds.isEmpty() ? null : mIds.get(0);
    }
}
