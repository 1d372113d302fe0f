/*
 * Fetches several rank lists in one request and keeps the returned list of RankInfo, each of which
 * holds its quote rows. The key is built from the caller's key plus each request's key in order,
 * so the same lists asked for in another order form another stream.
 */
package com.yx.quote.domainmodel.stream;

import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.conduct.http.api.request.MultipleRankRequest;
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.bean.RankInfo;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

/** One or more rank lists (market, list code, sort, page) fetched together under one key. */
public class MultipleRankStream extends DomainModelStream<MultipleRankStream> {
    private final String mKey;
    private final List<RankInfo> mRequestInfos;
    private int mExcludeNotSHSC;
    private List<RankInfo> mRankInfoList;

    public MultipleRankStream(String key, List<RankInfo> infos) {
        mKey = key;
        mRequestInfos = infos;
    }

    @Override
    public String getKeyValue() {
        StringBuilder key = new StringBuilder("rank_").append(mKey);
        // Example: key "hot" with two infos whose request keys are A and B gives "rank_hot_A_B";
        // an empty list gives "rank_hot".
        for (RankInfo info : mRequestInfos) key.append('_').append(info.getRequestKey());
        return key.toString();
    }

    @Override
    public Observable<?> load(QuoteHttpLoader loader) {
        // mExcludeNotSHSC is read when load runs, so setExcludeNotSHSC must be called before then
        // to take effect; the flag is not part of the key.
        return loader.queryMultiRankStockDatas(new MultipleRankRequest(mRequestInfos, mExcludeNotSHSC)).map(r -> {
            // A rejected response or null data keeps the earlier list.
            if (checkResponse(r) && r.getData() != null) mRankInfoList = r.getData().getList();
            return r;
        });
    }

    @Override
    protected void copyData(DomainModelStream newStream) {
        super.copyData(newStream);
        if (newStream instanceof MultipleRankStream) mRankInfoList = ((MultipleRankStream) newStream).mRankInfoList;
    }

    public void setExcludeNotSHSC(int excludeNotSHSC) {
        mExcludeNotSHSC = excludeNotSHSC;
    }

    public List<RankInfo> getRankInfoList() {
        return mRankInfoList;
    }

    public RankInfo getSingleRank() {
        // Null when nothing has loaded or the list is empty; otherwise the first rank, which is
        // the one single-list callers use.
        return mRankInfoList == null || mRankInfoList.isEmpty() ? null : mRankInfoList.get(0);
    }

    public List<QuoteInfo> getSingleRankInfo() {
        RankInfo rank = getSingleRank();
        return rank == null ? null : rank.getDatas();
    }
}
