/*
 * Shows one row: the gold value label with the value the observer receives, formatted by
 * Utils.reBuildNumWithoutZero with 4 as its first argument. A null value reaches setRows as null,
 * which LinesLayout shows as "--". The view model is only stored and returned here.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;

import androidx.lifecycle.Observer;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.yx.basic.utils.Utils;

/** The value of the gold one share stands for (gold-backed products). */
public class GoldValueView extends LinesLayout {
    private StockDetailViewModel viewModel;

    public final Observer<Double> goldValueObserver = value ->
            setRows(str(R.string.gold_value), value == null ? null : Utils.reBuildNumWithoutZero(4, value));

    public GoldValueView(Context context) {
        super(context);
    }

    public GoldValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StockDetailViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(StockDetailViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
