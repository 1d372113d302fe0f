/*
 * Holds the parameters of one rank list page and, once filled, its total and rows. The
 * eight-argument constructor calls the nine-argument one with null options. getRequestKey joins
 * all the request fields into one key, and getQuoteInfo reads a row with a bounds check.
 */
package com.yx.quote.domainmodel.stream.bean;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import java.util.List;

/**
 * A rank list: which list (market and code), how it is sorted (sort_type, sort_direct 0 ascending
 * 1 descending), which page (from, count, page_direct) and, once answered, its total and rows.
 */
public class RankInfo {
    private String market;
    private String code;
    private int sort_type;
    private int sort_direct;
    private int from;
    private int count;
    private int page_direct;
    private int quoteLevel;
    private String options;
    /**
     * total and datas are answer fields and are not part of the request key.
     */
    private int total;
    private List<QuoteInfo> datas;

    public RankInfo() {
    }

    public RankInfo(String market, String code, int sort_type, int sort_direct, int from, int count, int page_direct, int quoteLevel) {
        this(market, code, sort_type, sort_direct, from, count, page_direct, quoteLevel, null);
    }

    public RankInfo(String market, String code, int sort_type, int sort_direct, int from, int count, int page_direct, int quoteLevel, String options) {
        this.market = market;
        this.code = code;
        this.sort_type = sort_type;
        this.sort_direct = sort_direct;
        this.from = from;
        this.count = count;
        this.page_direct = page_direct;
        this.quoteLevel = quoteLevel;
        this.options = options;
    }

    public String getRequestKey() {
        // market and code are joined with no separator. Example: "hk", "X", sort 1, direct 1, from
        // 0, count 20, page 0, level 2 and no options give "hkX_1_1_0_20_0_2_null".
        return market + code + "_" + sort_type + "_" + sort_direct + "_" + from + "_" + count + "_" + page_direct + "_" + quoteLevel + "_" + options;
    }

    public String getMarket() {
        return market;
    }

    public String getCode() {
        return code;
    }

    public int getSort_type() {
        return sort_type;
    }

    public int getSort_direct() {
        return sort_direct;
    }

    public int getFrom() {
        return from;
    }

    public int getCount() {
        return count;
    }

    public int getPage_direct() {
        return page_direct;
    }

    public int getQuoteLevel() {
        return quoteLevel;
    }

    public String getOptions() {
        return options;
    }

    public int getTotal() {
        return total;
    }

    public List<QuoteInfo> getDatas() {
        return datas;
    }

    public QuoteInfo getQuoteInfo(int index) {
        // Returns null instead of throwing when there is no list or the index is outside 0 to
        // size-1; with 3 rows, index 3 gives null.
        return datas == null || index < 0 || index >= datas.size() ? null : datas.get(index);
    }
}
