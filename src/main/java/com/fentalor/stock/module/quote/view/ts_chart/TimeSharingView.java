package com.fentalor.stock.module.quote.view.ts_chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.chart.timesharing.TimeSharingChart;

/** A view that hosts a one-day or five-day time-sharing chart and draws it over its padded area. */
public class TimeSharingView extends View {
    private TimeSharingChart chart;

    public TimeSharingView(Context context) {
        this(context, null);
    }

    public TimeSharingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TimeSharingChartUtils.init(context);
    }

    public void setChart(TimeSharingChart chart) {
        this.chart = chart;
        if (chart != null && getWidth() > 0) {
            chart.setBounds(chartRect(getWidth(), getHeight()));
        }
        invalidate();
    }

    public TimeSharingChart getChart() {
        return chart;
    }

    private Rect chartRect(int w, int h) {
        return new Rect(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (chart != null) {
            chart.setBounds(chartRect(w, h));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (chart != null) {
            chart.onDraw(canvas, getWidth(), getHeight(), getResources().getDisplayMetrics().density);
        }
    }
}
