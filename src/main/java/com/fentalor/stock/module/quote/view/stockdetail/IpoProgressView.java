/*
 * Shows three rows for a listing from the IpoInfo its observer receives. They are the subscription
 * end time, the grey market window built by GreyProgressView.range, and the remaining time put
 * into a days string. A null IpoInfo leaves the earlier rows in place, and null values show as
 * "--".
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;

import androidx.lifecycle.Observer;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.bean.IpoInfo;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;

/** A new listing's timeline: subscription end, grey market and the remaining time. */
public class IpoProgressView extends LinesLayout {
    public StockDetailViewModel mViewModel;

    public final Observer<IpoInfo> mIpoInfoObserver = info -> {
        if (info == null) return;
        setRows(str(R.string.ipo_subscribe_end), info.getFinancingEndTime(),
                str(R.string.ipo_grey_time), GreyProgressView.range(info),
                str(R.string.ipo_remaining), getContext().getString(R.string.ipo_remaining_days, info.getIpoRemainingTime()));
    };

    public IpoProgressView(Context context) {
        super(context);
    }

    public IpoProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
