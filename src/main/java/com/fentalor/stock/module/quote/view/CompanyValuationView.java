/*
 * Plots four lines over a list of valuation points: the value as a solid line, then the mean and
 * the upper and lower bands as dashed lines, each spread evenly across the width. setValuationData
 * copies the points into its own list and asks for a redraw. onDraw finds the vertical range once,
 * and drawSeries maps every line into it with one shared Paint.
 */
package com.fentalor.stock.module.quote.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.fentalor.stock.module.quote.stockquote.api.response.ValuationResponse;
import com.yx.basic.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/** A company's valuation (PE, PB or PS) over time, with its mean and the band of one deviation up and down (dashed). */
public class CompanyValuationView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ValuationResponse.ListBean> beans = new ArrayList<>();

    public CompanyValuationView(Context context) {
        this(context, null);
    }

    public CompanyValuationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(UIUtil.dip2px(1f));
    }

    /** Null or an empty list clears the chart. */
    public void setValuationData(ValuationResponse data) {
        beans.clear();
        if (data != null && data.getBeanList() != null) beans.addAll(data.getBeanList());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The x step divides by the count minus one, so at least two points are needed.
        if (beans.size() < 2) return;
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (ValuationResponse.ListBean b : beans) {
            // The range comes from the value and the two band edges; the mean is not part of it.
            min = Math.min(min, Math.min(b.getValue(), b.getStdDown()));
            max = Math.max(max, Math.max(b.getValue(), b.getStdUp()));
        }
        // The paint is shared, so the dash left from the previous frame's band lines is cleared
        // before the solid value line.
        paint.setPathEffect(null);
        drawSeries(canvas, 0, min, max, Color.rgb(0x3D, 0x7F, 0xE0));
        paint.setPathEffect(new DashPathEffect(new float[]{UIUtil.dip2px(3f), UIUtil.dip2px(3f)}, 0));
        drawSeries(canvas, 1, min, max, Color.GRAY);
        drawSeries(canvas, 2, min, max, Color.rgb(0xE0, 0x5A, 0x3D));
        drawSeries(canvas, 3, min, max, Color.rgb(0x2E, 0xB8, 0x72));
    }

    private void drawSeries(Canvas canvas, int which, double min, double max, int color) {
        paint.setColor(color);
        Path path = new Path();
        // With 5 points on a 400 px view the step is 100 px.
        float step = (float) getWidth() / (beans.size() - 1);
        for (int i = 0; i < beans.size(); i++) {
            ValuationResponse.ListBean b = beans.get(i);
            // which 0 to 3 picks value, mean, upper band and lower band, in the order onDraw calls
            // them.
            double v = which == 0 ? b.getValue() : which == 1 ? b.getMean() : which == 2 ? b.getStdUp() : b.getStdDown();
            // When every value is equal the lines sit at mid-height instead of dividing by zero;
            // otherwise, with min 10, max 30 and height 200, a value of 20 gives y 100.
            float y = max == min ? getHeight() / 2f : (float) (getHeight() - (v - min) / (max - min) * getHeight());
            if (i == 0) path.moveTo(0, y); else path.lineTo(i * step, y);
        }
        canvas.drawPath(path, paint);
    }
}
