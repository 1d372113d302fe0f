/*
 * Runs a stock search through the HTTP loader and keeps the found stocks in mStocks. The
 * constructor groups the three include type arrays and the three exclude type arrays into two
 * three-row tables. join turns each array into comma text for the request, and getKeyValue prints
 * the same fields, so equal searches share a key. load stores the list only from a response that
 * passes checkResponse and has data, and copyData takes it from another StocksStream.
 */
package com.yx.quote.domainmodel.stream;

import android.text.TextUtils;

import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.model.Stock;

import io.reactivex.rxjava3.core.Observable;

import java.util.Arrays;
import java.util.List;

/** A stock search: keyword, page, markets and the security types to include or leave out. */
public class StocksStream extends DomainModelStream<StocksStream> {
    private final String mKeyword;
    private final int mFrom;
    private final int mSize;
    private final String[] mMarkets;
    private final String[] mExcludeMarkets;
    private final int[][] mTypes;
    private final int mMargin;
    private final int[][] mExcludeTypes;
    /**
     * Not set by the constructor and starts at 0; both the key and the request read it, so call
     * setExcludeNotSHSC before load.
     */
    private int mExcludeNotSHSC;
    private List<Stock> mStocks;

    public StocksStream(String keyword, int from, int size, String[] markets, String[] excludeMarkets,
                        int[] type1, int[] type2, int[] type3, int margin,
                        int[] excludeType1, int[] excludeType2, int[] excludeType3) {
        mKeyword = keyword;
        mFrom = from;
        mSize = size;
        mMarkets = markets;
        mExcludeMarkets = excludeMarkets;
        // Rows 0 to 2 hold type1 to type3; a null array stays a null row.
        mTypes = new int[][]{type1, type2, type3};
        mMargin = margin;
        mExcludeTypes = new int[][]{excludeType1, excludeType2, excludeType3};
    }

    private static String join(String[] values) {
        return values == null ? "" : TextUtils.join(",", values);
    }

    /**
     * Example: {1, 22, 3} gives "1,22,3"; null and an empty array both give "".
     */
    private static String join(int[] values) {
        if (values == null) return "";
        StringBuilder text = new StringBuilder();
        for (int value : values) text.append(text.length() == 0 ? "" : ",").append(value);
        return text.toString();
    }

    @Override
    public String getKeyValue() {
        // deepToString prints the tables as, for example, [[1, 2], null, []], so a null row and an
        // empty row give different keys, though join sends both as "".
        return "stocks_" + mKeyword + "_" + mFrom + "_" + mSize + "_" + join(mMarkets) + "_" + join(mExcludeMarkets) + "_"
                + Arrays.deepToString(mTypes) + "_" + mMargin + "_" + Arrays.deepToString(mExcludeTypes) + "_" + mExcludeNotSHSC;
    }

    @Override
    public Observable<?> load(QuoteHttpLoader loader) {
        return loader.searchStocks(mKeyword, mFrom, mSize, join(mMarkets), join(mExcludeMarkets), join(mTypes[0]), join(mTypes[1]),
                join(mTypes[2]), mMargin, join(mExcludeTypes[0]), join(mExcludeTypes[1]), join(mExcludeTypes[2]), mExcludeNotSHSC).map(r -> {
            if (checkResponse(r) && r.getData() != null) mStocks = r.getData().getList();
            return r;
        });
    }

    @Override
    protected void copyData(DomainModelStream newStream) {
        super.copyData(newStream);
        if (newStream instanceof StocksStream) mStocks = ((StocksStream) newStream).mStocks;
    }

    public int getExcludeNotSHSC() {
        return mExcludeNotSHSC;
    }

    public void setExcludeNotSHSC(int excludeNotSHSC) {
        mExcludeNotSHSC = excludeNotSHSC;
    }

    public String getKeyword() {
        return mKeyword;
    }

    public List<Stock> getStocks() {
        return mStocks;
    }
}
