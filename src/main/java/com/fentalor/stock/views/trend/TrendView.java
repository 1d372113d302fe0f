/*
 * Draws a day's price series as a line scaled to fill the view, with a dashed horizontal line at
 * the previous close taken from the first point. setData stores the series and invalidates; onDraw
 * recomputes the scale from scratch on every draw, reusing one Path.
 */
package com.fentalor.stock.views.trend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;
import com.yx.quote.domainmodel.model.quote.data.TrendData;

import java.util.List;

/**
 * Small line chart of a security's prices over the day, with the previous close dashed; red when
 * the last price is above the previous close, green when below.
 */
public class TrendView extends View {

    /** Told of a long press on the chart: action 1 while pressing, 0 when released. */
    public interface OnLongPressingListener {
        void onLongPressing(int action, TimeSharingData data);
    }

    public interface TrendListener extends OnLongPressingListener {
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint closePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private TrendData data;

    public TrendView(Context context) {
        this(context, null);
    }

    public TrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        closePaint.setStyle(Paint.Style.STROKE);
        closePaint.setColor(Color.parseColor("#9A9A9A"));
        closePaint.setPathEffect(new DashPathEffect(new float[]{4f, 4f}, 0));
    }

    public void setData(TrendData data) {
        this.data = data;
        invalidate();
    }

    public TrendData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<TimeSharingData> points = data == null ? null : data.getDatas();
        if (points == null || points.isEmpty()) {
            return;
        }
        // The vertical scale spans the lowest and highest prices and the previous close, so the
        // dashed line always lies inside the view.
        double pclose = points.get(0).getPclose();
        double min = pclose, max = pclose;
        for (TimeSharingData p : points) {
            min = Math.min(min, p.getPrice());
            max = Math.max(max, p.getPrice());
        }
        // A flat series would give a zero range; 1 keeps the division finite and puts every point
        // at the bottom edge.
        double range = max > min ? max - min : 1;
        float w = getWidth(), h = getHeight();
        // Example: close 10, prices 9 and 11, height 100: range 2, closeY 50, price 11 at y 0
        // (top) and price 9 at y 100 (bottom).
        float closeY = (float) (h - (pclose - min) / range * h);
        canvas.drawLine(0, closeY, w, closeY, closePaint);
        path.reset();
        int n = points.size();
        for (int i = 0; i < n; i++) {
            // Points are spread evenly over the width, e.g. 3 points on width 300 land at x 0, 150
            // and 300; a single point sits at x 0, which avoids dividing by zero.
            float x = n == 1 ? 0 : w * i / (n - 1);
            float y = (float) (h - (points.get(i).getPrice() - min) / range * h);
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
        }
        TimeSharingData last = points.get(n - 1);
        // The colour compares the last point with its own previous close; an equal price counts as
        // up.
        paint.setColor(last.getPrice() >= last.getPclose() ? Color.parseColor("#E94359") : Color.parseColor("#2DB77D"));
        canvas.drawPath(path, paint);
    }
}
