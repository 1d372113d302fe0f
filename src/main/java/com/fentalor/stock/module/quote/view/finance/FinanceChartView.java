/*
 * Draws one summary: setData and setQuarterName each store their value and request a redraw.
 * onDraw fits a plot inside margins of four text sizes at each side and two at the top and bottom.
 * The number of date items sets how many equal slots there are, and every bar, point and label is
 * placed by its slot index. The single mapping y turns values into pixels, using the first min and
 * max for bars and value labels and the second for lines and rate labels. Nothing is drawn until
 * data is set and the date group has items.
 */
package com.fentalor.stock.module.quote.view.finance;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.yx.basic.utils.UIUtil;

import java.util.List;

/**
 * Finance chart: series A as grouped bars on the left axis, series B as lines on the right axis,
 * the date group (mode 300) under the plot, the value group (400) left and the rate group (200)
 * right.
 */
public class FinanceChartView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ChartSeriesSummary data;
    private String quarterName;

    public FinanceChartView(Context context) {
        this(context, null);
    }

    public FinanceChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(UIUtil.dip2px(10f));
    }

    public void setData(ChartSeriesSummary data) {
        this.data = data;
        invalidate();
    }

    public void setQuarterName(String quarterName) {
        this.quarterName = quarterName;
        invalidate();
    }

    /**
     * Scans the groups in order and returns the first with this mode, or null, which the callers
     * treat as absent.
     */
    private PriceGroup group(int mode) {
        for (Object o : data.getGroups()) {
            if (((PriceGroup) o).getMode() == mode) return (PriceGroup) o;
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        float text = textPaint.getTextSize();
        // Margins scale with the text: 30px text leaves x from 120 to width minus 120 and y from
        // 60 to height minus 60.
        float left = text * 4, right = getWidth() - text * 4, top = text * 2, bottom = getHeight() - text * 2;
        // A view too small for the margins draws nothing.
        if (right <= left || bottom <= top) return;
        // The baseline at one text height puts the title in the top margin above the plot.
        if (quarterName != null) canvas.drawText(quarterName, left, text, textPaint);
        PriceGroup dates = group(300);
        int count = dates == null ? 0 : dates.getItems().size();
        if (count == 0) return;
        // For example, a 600px plot with 4 dates gives 150px slots.
        float slot = (right - left) / count;
        for (int i = 0; i < count; i++) {
            String label = ((LabeledValue) dates.getItems().get(i)).getLabel();
            // Centred in its slot, with the baseline half a text height above the bottom of the
            // view.
            canvas.drawText(label, left + slot * i + (slot - textPaint.measureText(label)) / 2, getHeight() - text / 2, textPaint);
        }
        // Value labels start at x 0 in the left margin; rate labels start just right of the plot.
        drawAxis(canvas, group(400), data.getFirstMin(), data.getFirstMax(), 0, top, bottom);
        drawAxis(canvas, group(200), data.getSecondMin(), data.getSecondMax(), right + text / 2, top, bottom);
        List seriesA = data.getSeriesA();
        double minA = data.getFirstMin(), maxA = data.getFirstMax();
        // All bars together take 60% of a slot, leaving 20% on each side: 150px slots and 3 series
        // give 30px bars starting 30px into the slot.
        float barWidth = slot * 0.6f / Math.max(1, seriesA.size());
        // Bars grow from the y of zero, so negative values hang below it.
        float zero = y(0, minA, maxA, top, bottom);
        for (int s = 0; s < seriesA.size(); s++) {
            IndicatorSeries series = (IndicatorSeries) seriesA.get(s);
            // The series index is used directly as the paint colour.
            paint.setColor(series.getIndex());
            paint.setStyle(Paint.Style.FILL);
            List<Double> values = series.getValues();
            // Values beyond the date count are not drawn.
            for (int i = 0; i < values.size() && i < count; i++) {
                float x = left + slot * i + slot * 0.2f + barWidth * s;
                float y = y(values.get(i), minA, maxA, top, bottom);
                // min and max order the edges, so bars above and below zero both form valid rects.
                canvas.drawRect(x, Math.min(y, zero), x + barWidth, Math.max(y, zero), paint);
            }
        }
        for (Object o : data.getSeriesB()) {
            IndicatorSeries series = (IndicatorSeries) o;
            paint.setColor(series.getIndex());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(UIUtil.dip2px(1.5f));
            Path path = new Path();
            List<Double> values = series.getValues();
            // Points sit at slot centres; each gets a 2dp stroked circle, and the path joins them
            // in order.
            for (int i = 0; i < values.size() && i < count; i++) {
                float x = left + slot * i + slot / 2;
                float y = y(values.get(i), data.getSecondMin(), data.getSecondMax(), top, bottom);
                if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
                canvas.drawCircle(x, y, UIUtil.dip2px(2f), paint);
            }
            canvas.drawPath(path, paint);
        }
    }

    private void drawAxis(Canvas canvas, PriceGroup group, double min, double max, float x, float top, float bottom) {
        if (group == null) return;
        for (Object o : group.getItems()) {
            LabeledValue item = (LabeledValue) o;
            canvas.drawText(item.getLabel(), x, y(item.getValue(), min, max, top, bottom), textPaint);
        }
    }

    private static float y(double value, double min, double max, float top, float bottom) {
        // A flat range puts every value at the vertical middle instead of dividing by zero.
        if (max - min == 0) return (top + bottom) / 2;
        // Linear, with min at the bottom and max at the top: value 5 in 0..10 with top 60 and
        // bottom 460 gives 260.
        return (float) (bottom - (value - min) / (max - min) * (bottom - top));
    }
}
