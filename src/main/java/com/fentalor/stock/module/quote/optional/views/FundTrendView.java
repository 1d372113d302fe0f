/*
 * Draws a fund's price series as one stroked line across the whole view, scaled so the lowest
 * price sits at the bottom edge and the highest at the top. The line's color comes from comparing
 * the last point's price with its previous close.
 */
package com.fentalor.stock.module.quote.optional.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;
import com.yx.quote.domainmodel.model.quote.data.TrendData;

import java.util.List;

/**
 * Small line chart of a fund's prices in a watch-list row, red when the last price is above the
 * previous close, green when below.
 */
public class FundTrendView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private TrendData data;

    public FundTrendView(Context context) {
        this(context, null);
    }

    public FundTrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
    }

    public void setData(TrendData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<TimeSharingData> points = data == null ? null : data.getDatas();
        // At least two points are needed, since x divides by size - 1.
        if (points == null || points.size() < 2) {
            return;
        }
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (TimeSharingData p : points) {
            min = Math.min(min, p.getPrice());
            max = Math.max(max, p.getPrice());
        }
        // A flat series would give a zero range; using 1 instead draws it along the bottom edge.
        double range = max > min ? max - min : 1;
        float w = getWidth(), h = getHeight();
        path.reset();
        for (int i = 0; i < points.size(); i++) {
            float x = w * i / (points.size() - 1);
            // Example: prices 10, 12, 11 in a 200 x 100 view give min 10 and range 2, so the
            // points fall at (0, 100), (100, 0) and (200, 50).
            float y = (float) (h - (points.get(i).getPrice() - min) / range * h);
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
        }
        TimeSharingData last = points.get(points.size() - 1);
        // A last price equal to the previous close takes the first color, the same as a rise.
        paint.setColor(last.getPrice() >= last.getPclose() ? Color.parseColor("#E94359") : Color.parseColor("#2DB77D"));
        canvas.drawPath(path, paint);
    }
}
