/*
 * Plots a CapNetChartData as a polyline across the full width, with the data's max at the top and
 * its min at the bottom, plus a horizontal line at zero. The zero line is drawn on every pass, at
 * mid-height when there is no data or no range. The polyline needs at least two points and a
 * positive range.
 */
package com.fentalor.stock.module.quote.view.turnover;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.DensityUtils;

/** The net inflow through the day as a line, with a zero line; points are spread evenly. */
public class CapNetLineChart extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint zeroPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CapNetChartData data;

    public CapNetLineChart(Context context) {
        this(context, null);
    }

    public CapNetLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DensityUtils.dp2px(1.5f));
        linePaint.setColor(getResources().getColor(R.color.deep_bid_color));
        zeroPaint.setColor(getResources().getColor(R.color.textColorHint));
        zeroPaint.setStrokeWidth(1);
    }

    public void setData(CapNetChartData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        double range = data == null ? 0 : data.getMax() - data.getMin();
        // zeroY = h * max / range. For example, min -50, max 150 and h 200 give a range of 200 and
        // zero at y 150.
        float zeroY = range <= 0 ? h / 2 : (float) (h * data.getMax() / range);
        canvas.drawLine(0, zeroY, getWidth(), zeroY, zeroPaint);
        // One point is skipped here because the x spacing divides by n - 1.
        if (data == null || data.getPoints().size() < 2 || range <= 0) return;
        int n = data.getPoints().size();
        Path path = new Path();
        for (int i = 0; i < n; i++) {
            // n - 1 intervals put the first point at x 0 and the last at the full width.
            float x = getWidth() * i / (float) (n - 1);
            // Uses the same mapping as the zero line: the max value lands at y 0 and the min at y
            // h.
            float y = (float) (h * (data.getMax() - data.getPoints().get(i).getNetin()) / range);
            if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
        }
        canvas.drawPath(path, linePaint);
    }
}
