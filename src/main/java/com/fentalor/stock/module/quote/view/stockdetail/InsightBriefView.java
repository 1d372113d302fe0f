/*
 * Turns an insight brief response into rows. The first row holds the score label and the
 * normalized score. After it comes one row per trading signal, its name against its duration and
 * type text, for at most three signals. onChanged and parseData do the same work, so the view can
 * be fed as a LiveData observer or called directly. A null response leaves the rows as they were.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;

import androidx.lifecycle.Observer;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.yx.basic.model.http.api.gold.response.StockInsightBriefResponse;

import java.util.List;

import app.lorrerel.QuoteTextHelper;

/** The insight brief: the overall score and the latest trading signals. */
public class InsightBriefView extends LinesLayout implements Observer<StockInsightBriefResponse> {
    private static final int MAX_SIGNS = 3;
    private StockDetailViewModel viewModel;

    public InsightBriefView(Context context) {
        super(context);
    }

    public InsightBriefView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StockDetailViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(StockDetailViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onChanged(StockInsightBriefResponse response) {
        parseData(response);
    }

    public void parseData(StockInsightBriefResponse response) {
        if (response == null) return;
        List<StockInsightBriefResponse.SignRankListBean> signs = response.getSignRankList();
        // Example: 5 signals give n = 3 and 8 strings. A null list gives n = 0 and only the score
        // row.
        int n = signs == null ? 0 : Math.min(MAX_SIGNS, signs.size());
        // Indices 0 and 1 hold the score row, so signal i takes indices 2i+2 and 2i+3.
        String[] rows = new String[2 * (n + 1)];
        rows[0] = str(R.string.insight_score);
        rows[1] = response.getSummaryData() == null ? null : response.getSummaryData().getNormalizedScore();
        for (int i = 0; i < n; i++) {
            rows[2 * i + 2] = signs.get(i).getSignName();
            rows[2 * i + 3] = QuoteTextHelper.getTradeDurationAndType(signs.get(i));
        }
        setRows(rows);
    }
}
