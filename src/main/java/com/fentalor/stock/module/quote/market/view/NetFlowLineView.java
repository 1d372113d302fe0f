/*
 * Each redraw starts in onDraw, which scans both series for the largest and smallest values,
 * always including zero. It draws the base line at zero's height, then drawLine plots the long and
 * short series on that same scale. setData swaps in a new timeline and requests a redraw. One Path
 * object is reused for both series.
 */
package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.response.WarrantInflowTimeLine;
import com.yx.basic.utils.UIUtil;

import java.util.List;

/**
 * Today's derivative net inflow as two lines over a zero base line: long positions (call and
 * bull) and short positions (put and bear), one point per minute from the left edge.
 */
public class NetFlowLineView extends View {

    /**
     * These initialisers run after the View constructor has returned, so getContext() is already
     * set when the colours are resolved.
     */
    private final Paint longPaint = linePaint(R.color.net_flow_long);
    private final Paint shortPaint = linePaint(R.color.net_flow_short);
    private final Paint basePaint = linePaint(R.color.net_flow_base);
    /**
     * Reset before each series, so onDraw allocates no path.
     */
    private final Path path = new Path();
    private WarrantInflowTimeLine timeLine;

    public NetFlowLineView(Context context) {
        super(context);
    }

    public NetFlowLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Paint linePaint(int colorRes) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(UIUtil.dip2px(1.0F));
        paint.setColor(ContextCompat.getColor(getContext(), colorRes));
        return paint;
    }

    public void setData(WarrantInflowTimeLine timeLine) {
        this.timeLine = timeLine;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<WarrantInflowTimeLine.Point> points = timeLine == null ? null : timeLine.data;
        // Starting both bounds at zero keeps zero inside the range. Data that is all positive puts
        // the base line at the bottom.
        long max = 0, min = 0;
        if (points != null) {
            for (WarrantInflowTimeLine.Point p : points) {
                max = Math.max(max, Math.max(p.longPosNetIn, p.shortPosNetIn));
                min = Math.min(min, Math.min(p.longPosNetIn, p.shortPosNetIn));
            }
        }
        float top = getPaddingTop(), height = getHeight() - getPaddingBottom() - top;
        // Zero sits at height × max / (max − min) below the top. With max 300, min −100 and a
        // height of 200, that is top + 150. A flat range puts the line in the middle.
        float zero = max == min ? top + height / 2 : top + height * max / (float) (max - min);
        canvas.drawLine(getPaddingLeft(), zero, getWidth() - getPaddingRight(), zero, basePaint);
        // Empty or flat data draws only the base line. This also keeps drawLine from dividing by a
        // zero range.
        if (points == null || points.isEmpty() || max == min) return;
        drawLine(canvas, points, true, max, min, top, height);
        drawLine(canvas, points, false, max, min, top, height);
    }

    private void drawLine(Canvas canvas, List<WarrantInflowTimeLine.Point> points, boolean isLong, long max, long min, float top, float height) {
        float left = getPaddingLeft(), width = getWidth() - getPaddingRight() - left;
        // Points are spread evenly over the padded width, from the left edge to the right edge. A
        // single point gets step 0 and only a moveTo, so no line shows.
        float step = points.size() > 1 ? width / (points.size() - 1) : 0;
        path.reset();
        for (int i = 0; i < points.size(); i++) {
            long value = isLong ? points.get(i).longPosNetIn : points.get(i).shortPosNetIn;
            // max maps to the top and min to the bottom. With max 300, min −100 and a height of
            // 200, a value of 100 lands at top + 200 × 200 / 400 = top + 100.
            float x = left + step * i, y = top + height * (max - value) / (float) (max - min);
            if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
        }
        canvas.drawPath(path, isLong ? longPaint : shortPaint);
    }
}
