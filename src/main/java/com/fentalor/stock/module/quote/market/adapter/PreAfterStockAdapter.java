package com.fentalor.stock.module.quote.market.adapter;

import android.content.Context;

import com.fentalor.stock.bean.market.QuoteBean;

import java.util.Collections;
import java.util.List;

/**
 * Rows of the US pre-market or after-hours list (code USPRE_ALL or USAFTER_ALL): a
 * {@link StockRankAdapter} of US stocks that also knows the quote level it shows.
 */
public class PreAfterStockAdapter extends StockRankAdapter {
    private final String code;
    private int quoteLevel;

    public PreAfterStockAdapter(Context context, String code) {
        super(context, "us");
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setQuoteLevel(int quoteLevel) {
        this.quoteLevel = quoteLevel;
        notifyDataSetChanged();
    }

    public int getQuoteLevel() {
        return quoteLevel;
    }

    public QuoteBean getItemOrNull(int position) {
        return getItem(position);
    }

    /** The loaded rows. */
    public List<QuoteBean> getDatas() {
        return dataList == null ? Collections.emptyList() : dataList;
    }
}
