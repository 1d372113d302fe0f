package com.fentalor.stock.module.quote.view.economic;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import chart.BaseChart;
import chart.CandleChart;

/**
 * The US daily short-selling chart: CandleChart draws the close and the labels
 * of the close and of the shares sold short (NASDAQ and NYSE), this view their bars on its axis and
 * the line of their ratio of the volume.
 */
public class UsSellingEconomicView extends EconomicView {
    public UsSellingEconomicView(Context context) {
        super(context);
    }

    public UsSellingEconomicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected double barValue(EconomicHistoryItem item) {
        return item.nasdaqShortShares + item.nyseShortShares;
    }

    @Override
    protected int chartInset() {
        return EconomicChartUtil.dpToPx(43);
    }

    /** Over the whole chart, its labels in the margins each side. */
    @Override
    protected BaseChart createChart(float top, float bottom, boolean changes) {
        return new CandleChart(getStock(), items, new Rect(chartInset(), 0, getWidth() - chartInset(), (int) bottom), new Rect(),
                (int) paint.getTextSize());
    }
}
