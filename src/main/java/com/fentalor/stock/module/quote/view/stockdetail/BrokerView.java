/*
 * Turns a quote's position list into label and value rows for LinesLayout. onChanged reads up to
 * five entries and writes two strings for each: a gear label, then a line with that entry's bid
 * and ask order counts. It hands the flat array to setRows. updateDate keeps the quote for
 * getQuoteInfo before drawing it, while onChanged alone draws without keeping it. A null quote,
 * position or list leaves the rows as they were.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;

import com.fentalor.stock.R;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.PositionQuoteData;

import java.util.List;

/** The HK queue at each of the best five gears: how many orders wait to buy and to sell. */
public class BrokerView extends LinesLayout implements Observer<QuoteInfo> {
    private static final int GEARS = 5;
    private QuoteInfo quoteInfo;

    public BrokerView(Context context) {
        super(context);
    }

    public BrokerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onChanged(QuoteInfo info) {
        PositionQuoteData position = info == null ? null : info.getPosition_quote();
        List<PositionQuoteData.PositionItem> list = position == null ? null : position.getPosition_list();
        if (list == null) return;
        // Example: a list of 8 items gives n = 5 and 10 strings. A list of 3 gives 6 strings, and
        // setRows hides any rows left over from an earlier, longer call.
        int n = Math.min(GEARS, list.size());
        String[] rows = new String[2 * n];
        for (int i = 0; i < n; i++) {
            PositionQuoteData.PositionItem item = list.get(i);
            // Gear numbers start at 1 for the first list entry.
            rows[2 * i] = getContext().getString(R.string.broker_gear, i + 1);
            rows[2 * i + 1] = getContext().getString(R.string.broker_orders, count(item.getBid_order_count()), count(item.getAsk_order_count()));
        }
        setRows(rows);
    }

    /** Keeps the quote and shows its queues. */
    public void updateDate(QuoteInfo info) {
        quoteInfo = info;
        onChanged(info);
    }

    public QuoteInfo getQuoteInfo() {
        return quoteInfo;
    }

    /** The layout that holds the rows. */
    public ViewGroup getContainerLayout() {
        return this;
    }

    /**
     * A missing count shows as "--" rather than the text null.
     */
    private static String count(Integer value) {
        return value == null ? "--" : String.valueOf(value);
    }
}
