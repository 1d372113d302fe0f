package com.fentalor.stock.module.quote.market.margin.adapter;

import android.content.Context;

import com.fentalor.stock.bean.market.QuoteBean;
import com.fentalor.stock.module.quote.market.adapter.StockRankAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Rows of the margin stock lists: a {@link StockRankAdapter} fed a page at a time. */
public class MarginStockAdapter extends StockRankAdapter {
    private int quotePermission;

    public MarginStockAdapter(Context context, String market) {
        super(context, market);
    }

    public void setQuotePermission(int quotePermission) {
        this.quotePermission = quotePermission;
    }

    public int getQuotePermission() {
        return quotePermission;
    }

    /** The page of rows starting at from, out of total. */
    public void setPageData(int from, int total, List<QuoteBean> page) {
        updateData(from, total, new ArrayList<>(page));
    }

    public QuoteBean getItemData(int position) {
        return getItem(position);
    }

    public QuoteBean getItemOrNull(int position) {
        return getItem(position);
    }

    /** The loaded rows. */
    public List<QuoteBean> getDatas() {
        return dataList == null ? Collections.emptyList() : dataList;
    }
}
