/*
 * Sorts watch-list stocks in place by one numeric quote field, and compares stocks by market and
 * then code. The sort reads each stock's quote from the shared OptStockManager for a group. The
 * field number picks a QuoteData value in valueOf. Stocks with no value are placed after the rest
 * in both directions.
 */
package com.yx.basic.model.optstock.utils;

import com.yx.basic.common.SingleManager;
import com.yx.basic.model.optstock.OptStockManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Sorting of the watch list. Orders: 1 ascending, 2 descending. Fields (the list's columns):
 * 0 change %, 1 price, 2 change, 3 volume, 4 amount, 5 turnover rate, 6 amplitude, 7 volume ratio,
 * 8 5-day change %, 9 10-day change %, 10 change % this year, 11 net inflow, 12 main inflow.
 * Stocks without the value go last.
 */
public final class OptSortUtil {
    /**
     * A market's index in this list is its rank. Markets not in the list, and null, get the list
     * size (5), so they sort after all five.
     */
    private static final List<String> MARKET_ORDER = Arrays.asList("hk", "us", "usoption", "sh", "sz");

    private OptSortUtil() {
    }

    public static void sortStockByRankIndex(List<Stock> stocks, int order, int field) {
        // Uses OptStockManager.GROUP_ALL as the group.
        sortStockByRankIndex(stocks, order, field, OptStockManager.GROUP_ALL);
    }

    public static void sortStockByRankIndex(List<Stock> stocks, int order, int field, int groupId) {
        // A null list, or one with fewer than two stocks, has nothing to order, so the manager is
        // never touched.
        if (stocks == null || stocks.size() < 2) {
            return;
        }
        // Fetched once, outside the comparator, so every comparison reads quotes from the same
        // manager.
        OptStockManager manager = SingleManager.getOptStockManager();
        // Collections.sort is stable, so stocks whose values compare equal keep their earlier
        // order. Each comparison looks up both quotes again.
        Collections.sort(stocks, (a, b) -> {
            Double va = valueOf(manager.getQuoteInfo(a, true, groupId), field);
            Double vb = valueOf(manager.getQuoteInfo(b, true, groupId), field);
            if (va == null || vb == null) {
                // Missing values are handled before the order is applied, so they go last either
                // way. With a null and b 1.5 the result is 1, putting a after b. Two nulls give 0.
                return va == null ? (vb == null ? 0 : 1) : -1;
            }
            // Only 1 means ascending; 2 or any other value sorts descending.
            return order == 1 ? Double.compare(va, vb) : Double.compare(vb, va);
        });
    }

    /**
     * Orders by market (HK, US, US options, Shanghai, Shenzhen, others), then by code.
     */
    public static int sortByMarket(Stock stock1, Stock stock2) {
        int m1 = marketRank(stock1.getMarket());
        int m2 = marketRank(stock2.getMarket());
        if (m1 != m2) {
            return Integer.compare(m1, m2);
        }
        // String.valueOf turns a null code into the text "null", so such codes still compare
        // without throwing.
        return String.valueOf(stock1.getCode()).compareTo(String.valueOf(stock2.getCode()));
    }

    private static int marketRank(String market) {
        // Matching ignores case: "US" ranks 1, "hk" ranks 0, an unlisted "sg" ranks 5.
        int index = market == null ? -1 : MARKET_ORDER.indexOf(market.toLowerCase());
        return index < 0 ? MARKET_ORDER.size() : index;
    }

    /**
     * Returns null when the quote or its data is missing, when the getter gives null, or when the
     * field number is unknown.
     */
    private static Double valueOf(QuoteInfo info, int field) {
        QuoteData data = info == null ? null : info.getQuote_data();
        if (data == null) {
            return null;
        }
        switch (field) {
            case 0:
                return data.getRoc();
            case 1:
                return data.getNow();
            case 2:
                return data.getChange();
            case 3:
                // Volume is a number of another type here, so it is widened to a double after a
                // null check.
                return data.getVolume() == null ? null : data.getVolume().doubleValue();
            case 4:
                return data.getAmount();
            case 5:
                return data.getTurnover_rate();
            case 6:
                return data.getAmp();
            case 7:
                return data.getVolume_ratio();
            case 8:
                return data.getPctChg5day();
            case 9:
                return data.getPctChg10day();
            case 10:
                return data.getThisYearRoc();
            case 11:
                return data.getNetInflow();
            case 12:
                return data.getMainInflow();
            // An unknown field makes every value null, so all comparisons give 0 and the stable
            // sort leaves the list as it was.
            default:
                return null;
        }
    }
}
