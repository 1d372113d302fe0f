/*
 * Holds the main indices of one market's top index row and the data drawn for them. The
 * constructor fixes three entries per market. Quotes and trends arrive later through updateQuote
 * and updateTrend and are looked up by id, so a cell with no update yet gets null. The page count
 * is either fixed by setPageCount or derived from the number of entries per page, and pageIndex
 * only records the page that is shown.
 */
package com.fentalor.stock.bean.market;

import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.TrendData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The paged row of main indices at the top of a market page ("hk", "us", "hs"): the indices, their
 * latest quotes and day trends by id, and the page shown.
 */
public class IndexPageItem {

    /** One index of the row. */
    public static class PageEntry extends Stock {
        PageEntry(String market, String code, String name) {
            super(market, code, name);
        }
    }

    private final String market;
    private final List<PageEntry> entries = new ArrayList<>();
    private final Map<String, QuoteInfo> quotes = new HashMap<>();
    private final Map<String, TrendData> trends = new HashMap<>();
    private int pageIndex;
    private int fixedPageCount = -1;

    public IndexPageItem(String market) {
        this.market = market;
        // Any market other than the HK and US constants gets the default set, whose entries mix
        // the Shanghai and Shenzhen markets; a null market makes the switch throw
        // NullPointerException.
        switch (market) {
            case Stock.MARKET_HK:
                add(Stock.MARKET_HK, "HSI", "Hang Seng Index");
                add(Stock.MARKET_HK, "HSCEI", "HS China Enterprises");
                add(Stock.MARKET_HK, "HSTECH", "Hang Seng TECH");
                break;
            case Stock.MARKET_US:
                add(Stock.MARKET_US, ".DJI", "Dow Jones");
                add(Stock.MARKET_US, ".IXIC", "Nasdaq Composite");
                add(Stock.MARKET_US, ".SPX", "S&P 500");
                break;
            default:
                add(Stock.MARKET_SH, "000001", "SSE Composite");
                add(Stock.MARKET_SZ, "399001", "SZSE Component");
                add(Stock.MARKET_SZ, "399006", "ChiNext");
                break;
        }
    }

    private void add(String market, String code, String name) {
        entries.add(new PageEntry(market, code, name));
    }

    public String getMarket() {
        return market;
    }

    public List<PageEntry> getEntries() {
        return entries;
    }

    /**
     * This is a read-only view over the same list, so it follows later changes but refuses edits;
     * getEntries gives the list itself.
     */
    public List<Stock> getStocks() {
        return Collections.unmodifiableList(entries);
    }

    public List<Stock> getIndexCodes() {
        return getStocks();
    }

    /**
     * Returns one id per entry, in entry order.
     */
    public List<String> getCodes() {
        List<String> ids = new ArrayList<>(entries.size());
        for (PageEntry e : entries) {
            ids.add(e.getId());
        }
        return ids;
    }

    /** Number of cells: the entries, at least minCount. */
    public int getStockCount(int minCount) {
        // For example, 3 entries with minCount 4 give 4 cells, and with minCount 2 they give 3.
        return Math.max(entries.size(), minCount);
    }

    /** The fixed page count if one was set, else pages of perPage entries each. */
    public int getPageCount(int perPage) {
        // Any value from 0 up overrides the derived count. The initial -1 means unset, and setting
        // any negative value brings the derived count back.
        if (fixedPageCount >= 0) return fixedPageCount;
        // The count rounds up: 3 entries at 2 per page give (3 + 1) / 2 = 2 pages. A zero or
        // negative perPage gives 0 instead of dividing by zero.
        return perPage <= 0 ? 0 : (entries.size() + perPage - 1) / perPage;
    }

    public void setPageCount(int pageCount) {
        this.fixedPageCount = pageCount;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public QuoteInfo getQuoteInfo(String id) {
        return quotes.get(id);
    }

    public TrendData getTrendData(String id) {
        return trends.get(id);
    }

    public void updateQuote(QuoteInfo info) {
        // Quotes without a stock id are dropped, and a later quote for the same id replaces the
        // earlier one.
        if (info != null && info.getStockId() != null) {
            quotes.put(info.getStockId(), info);
        }
    }

    public void updateTrend(TrendData data, String id) {
        // A null trend is stored too, so getTrendData then returns null for that id, just as if no
        // trend had arrived.
        if (id != null) {
            trends.put(id, data);
        }
    }

    public void putTrend(TrendData data, String id) {
        updateTrend(data, id);
    }
}
