package com.fentalor.stock.module.quote.view.economic;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The tip beside a chart's cross line: the item's date, close, hold ratio and holding change. */
public class EconomicCrossView extends AppCompatTextView {
    public EconomicCrossView(Context context) {
        super(context);
    }

    public EconomicCrossView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCrossData(EconomicHistoryItem item) {
        setText(EconomicChartUtil.formatDate(item.date) + "\n" + EconomicChartUtil.formatNum(item.priceScale, item.close)
                + "\n" + com.yx.basic.utils.Utils.reBuildNum(2, item.holdRatio * 100) + "%\n" + EconomicChartUtil.formatVolume(holdingValue(item)));
    }

    /** The amount on the last line. */
    protected double holdingValue(EconomicHistoryItem item) {
        return item.changeVolume;
    }
}
