/*
 * Lists up to three of the stock's events, each as a date and type row, from a QuoteEventsResponse
 * delivered through onChanged. The view hides itself when there are none.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;

import androidx.lifecycle.Observer;

import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.yx.basic.utils.DateUtil;
import com.yx.quote.conduct.http.api.response.QuoteEventsResponse;

import java.util.List;

/** The stock's coming and recent events (dividends, results, meetings), one row each. */
public class StockEventView extends LinesLayout implements Observer<QuoteEventsResponse> {
    private static final int MAX_ROWS = 3;
    private StockDetailViewModel viewModel;

    public StockEventView(Context context) {
        super(context);
    }

    public StockEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StockDetailViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(StockDetailViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onChanged(QuoteEventsResponse response) {
        List<QuoteEventsResponse.ListBean> list = response == null ? null : response.getListBeans();
        // A null response or list gives an n of 0, and five events give an n of 3.
        int n = list == null ? 0 : Math.min(MAX_ROWS, list.size());
        // Two entries per event, date then type, so five events fill an array of six.
        String[] rows = new String[2 * n];
        for (int i = 0; i < n; i++) {
            rows[2 * i] = DateUtil.formatQuoteTimeToYYYYMMDD(list.get(i).getDate());
            rows[2 * i + 1] = list.get(i).getType();
        }
        setRows(rows);
        // With no rows the view is GONE, and it becomes visible again once a response has events.
        setVisibility(n > 0 ? VISIBLE : GONE);
    }
}
