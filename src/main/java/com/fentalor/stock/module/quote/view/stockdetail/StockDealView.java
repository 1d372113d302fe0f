/*
 * Shows the day's dealing figures of a quote as label and value pairs. The page feeds QuoteInfo
 * updates through quoteInfoObserver, which calls bind to rebuild the rows. As a lifecycle
 * observer, the view asks the view model to refresh the quote on resume while needRequest is set.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;

import format.QuoteFormatter;

/** The day's dealing: volume, amount, turnover rate, volume ratio and amplitude of the quote. */
public class StockDealView extends LinesLayout implements DefaultLifecycleObserver {
    private StockDetailViewModel viewModel;
    /**
     * Starts true, so the first resume after setViewModel requests the quote.
     */
    private boolean needRequest = true;

    public final Observer<QuoteInfo> quoteInfoObserver = this::bind;

    public StockDealView(Context context) {
        super(context);
    }

    public StockDealView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewModel(StockDetailViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /** Asks for the shown quote again on the next resume (after a pull to refresh). */
    public void setNeedRequest(boolean needRequest) {
        this.needRequest = needRequest;
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        if (needRequest && viewModel != null) {
            // Cleared before the request so each setNeedRequest(true) leads to a single refresh.
            // Without a view model nothing happens, and the flag stays set for a later resume.
            needRequest = false;
            viewModel.refreshQuoteData();
        }
    }

    private void bind(QuoteInfo info) {
        QuoteData q = info == null ? null : info.getQuote_data();
        // With no quote or no quote data, the rows already shown are kept.
        if (q == null) return;
        // Labels and values are passed alternately, and a missing figure is passed as null rather
        // than a placeholder.
        setRows(str(R.string.deal_volume), q.getVolume() == null ? null : QuoteFormatter.formatCompactAmount(q.getVolume().doubleValue()),
                str(R.string.deal_amount), q.getAmount() == null ? null : QuoteFormatter.formatCompactAmount(q.getAmount()),
                str(R.string.deal_turnover), percent(q.getTurnover_rate()),
                str(R.string.deal_volume_ratio), q.getVolume_ratio() == null ? null : Utils.reBuildNumWithoutZero(2, q.getVolume_ratio()),
                str(R.string.deal_amp), percent(q.getAmp()));
    }

    static String percent(Double value) {
        // Formats with two as the decimal count and appends a percent sign. Null gives null, not
        // "--". StockRelatedView reuses it for the change rate.
        return value == null ? null : Utils.reBuildNumWithoutZero(2, value) + "%";
    }
}
