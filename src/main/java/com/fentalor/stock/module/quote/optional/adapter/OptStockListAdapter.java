/*
 * Binds daily-margin stock rows: the name, the code with an upper-case market suffix, and the
 * margin and change-rate text and colour, all three of these taken from the item's quote through
 * QuoteFormatter.
 */
package com.fentalor.stock.module.quote.optional.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.response.DailyMarginStockResp;
import com.fentalor.stock.views.hvscroll.HVSRecyclerAdapter;
import com.fentalor.stock.views.hvscroll.HVSRecyclerViewHolder;

import format.QuoteFormatter;

import java.util.ArrayList;
import java.util.Locale;

/** Rows of the daily-margin stock list: name, then code with its market; minimum margin; change %. */
public class OptStockListAdapter extends HVSRecyclerAdapter<DailyMarginStockResp> {

    public OptStockListAdapter(Context context) {
        super(context, new ArrayList<>(), R.layout.item_opt_intraday_stock, R.id.scroll_layout);
    }

    /**
     * Makes the adapter's getItem public, typed as Object.
     */
    public Object getItemAt(int position) {
        return getItem(position);
    }

    @Override
    protected HVSRecyclerViewHolder onCreateItemHolder(View itemView, int viewType) {
        return new HVSRecyclerViewHolder(itemView) {
            @Override
            protected void bindItem(int position, Object data) {
                DailyMarginStockResp item = (DailyMarginStockResp) data;
                // A row with no item keeps whatever text its recycled view last showed.
                if (item == null) {
                    return;
                }
                ((TextView) getView(R.id.stock_name)).setText(item.getStockName());
                // Either part may be missing and is then left out: e.g. "00005" with market "hk"
                // gives "00005.HK", and with no market just "00005".
                String market = item.getLowerMarket() == null ? "" : "." + item.getLowerMarket().toUpperCase(Locale.ROOT);
                ((TextView) getView(R.id.stock_code)).setText((item.getStockCode() == null ? "" : item.getStockCode()) + market);
                ((TextView) getView(R.id.stock_minimum)).setText(QuoteFormatter.formatBail(item.getQuote()));
                TextView roc = getView(R.id.stock_roc);
                roc.setText(QuoteFormatter.formatRoc(item.getQuote()));
                roc.setTextColor(QuoteFormatter.getDayChangeColor(item.getQuote()));
            }
        };
    }
}
