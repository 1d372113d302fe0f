/*
 * Hosts a TimeSharingChart that is handed in from outside and keeps the chart's bounds equal to
 * the view's padded area. Once the chart's data set is loaded, onDraw lets the chart draw itself
 * and then adds two lines: a dashed horizontal one at the chart's base price Y, and a solid
 * vertical one at crossX when crossX is not negative. setChart and setCrossX only store state and
 * invalidate, so all drawing happens in onDraw.
 */
package com.fentalor.stock.module.quote.view.ts_chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.fentalor.stock.module.quote.view.kline_chart.ChartStyles;

import app.chart.timesharing.TimeSharingChart;

/**
 * A view that hosts a one-day or five-day time-sharing chart and draws it over its padded area,
 * with the previous close (the chart's base price) as a dashed line and the crosshair's line.
 */
public class TimeSharingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TimeSharingChart chart;
    private float crossX = -1;

    public TimeSharingView(Context context) {
        this(context, null);
    }

    public TimeSharingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TimeSharingChartUtils.init(context);
    }

    public void setChart(TimeSharingChart chart) {
        this.chart = chart;
        // Before the first layout the width is 0, so the bounds are set later by onSizeChanged.
        if (chart != null && getWidth() > 0) {
            chart.setBounds(chartRect(getWidth(), getHeight()));
        }
        invalidate();
    }

    public TimeSharingChart getChart() {
        return chart;
    }

    /** Shows the crosshair's line at x; -1 hides it. */
    public void setCrossX(float x) {
        crossX = x;
        invalidate();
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
        // Until the data set reports loaded, nothing is drawn, not even the base line.
        if (chart == null || !chart.getDataSet().loaded) {
            return;
        }
        chart.onDraw(canvas, getWidth(), getHeight(), getResources().getDisplayMetrics().density);
        paint.setColor(ChartStyles.getTextColorTitle());
        // One paint serves both lines, in the title colour: dashed for the base line, then its
        // effect is cleared so the crosshair line is solid.
        paint.setPathEffect(ChartStyles.getDashPathEffect());
        float base = chart.getBasePriceY();
        canvas.drawLine(getPaddingLeft(), base, getWidth() - getPaddingRight(), base, paint);
        paint.setPathEffect(null);
        // The initial -1 hides the line. Any x from 0 up is drawn as given, without clamping it to
        // the padded area.
        if (crossX >= 0) {
            canvas.drawLine(crossX, getPaddingTop(), crossX, getHeight() - getPaddingBottom(), paint);
        }
    }
}
