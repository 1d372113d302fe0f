/*
 * Shows two rows, the grey market time window and the grey change rate, each filled by its own
 * observer. Both observers store their part in a field and redraw both rows through show.
 * Whichever arrives first therefore shows the other as "--" until it comes. range is also used by
 * IpoProgressView.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;

import androidx.lifecycle.Observer;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.bean.IpoInfo;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;

/** Grey market dealing before the listing: its time window and the grey price change. */
public class GreyProgressView extends LinesLayout {
    public StockDetailViewModel mViewModel;
    private String greyTime;
    private String greyRoc;

    public final Observer<QuoteInfo> mQuoteInfoObserver = info -> {
        QuoteData q = info == null ? null : info.getQuote_data();
        // A quote without quote data clears the stored change rate instead of keeping the last
        // one.
        greyRoc = q == null ? null : StockDealView.percent(q.getGreyRoc());
        show();
    };

    public final Observer<IpoInfo> mIpoInfoObserver = info -> {
        greyTime = info == null ? null : range(info);
        show();
    };

    public GreyProgressView(Context context) {
        super(context);
    }

    public GreyProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void show() {
        setRows(str(R.string.ipo_grey_time), greyTime, str(R.string.grey_roc), greyRoc);
    }

    /**
     * Returns null without a begin time. A missing end leaves the range open, so a begin B and no
     * end gives "B - ".
     */
    static String range(IpoInfo info) {
        if (info.getGreyTimeBegin() == null) return null;
        return info.getGreyTimeBegin() + " - " + (info.getGreyTimeEnd() == null ? "" : info.getGreyTimeEnd());
    }
}
