/*
 * Draws a payoff curve from the price and profit points of one option response. setData copies the
 * usable points and the break-even price and sets a call or put title; onDraw scales the points
 * into the view inside the padding. The vertical range always includes zero, so the dashed zero
 * line is on screen. Each segment is coloured by StockUtils2 from its mean profit.
 */
package com.fentalor.stock.module.quote.view.option;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.StockUtils2;
import com.yx.basic.model.http.api.option.response.OptionProfitLossResponse;
import com.yx.basic.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The profit and loss curve of one option position at expiry: profit against the underlying
 * price, with the zero line and the break-even price marked. Profit is drawn in the rising colour
 * and loss in the falling one.
 */
public class OptionProfitLossView extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<double[]> points = new ArrayList<>();
    private Double breakEven;
    private String title = "";
    private final float density;

    public OptionProfitLossView(Context context) {
        this(context, null);
    }

    public OptionProfitLossView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setStrokeWidth(1.5f * density);
        linePaint.setStyle(Paint.Style.STROKE);
        axisPaint.setColor(0xFF999999);
        axisPaint.setStrokeWidth(density);
        axisPaint.setPathEffect(new DashPathEffect(new float[]{4 * density, 4 * density}, 0));
        textPaint.setColor(0xFF999999);
        textPaint.setTextSize(10 * density);
    }

    /** Shows this curve; callPutFlag 1 is a call, anything else a put. */
    public void setData(OptionProfitLossResponse.ListBean data, Integer callPutFlag) {
        points.clear();
        breakEven = null;
        if (data != null && data.getPoints() != null) {
            for (OptionProfitLossResponse.PointBean p : data.getPoints()) {
                // Points missing a price or a profit are skipped, so the curve joins their
                // neighbours directly.
                if (p != null && p.getPrice() != null && p.getProfit() != null) {
                    points.add(new double[]{p.getPrice(), p.getProfit()});
                }
            }
            breakEven = data.getBreakEvenPrice();
        }
        title = ResUtils.getStringFromTop(callPutFlag != null && callPutFlag == 1 ? R.string.call_option_1 : R.string.put_option_1);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = 8 * density;
        // A strip one text height tall at the top holds the title, and one at the bottom holds the
        // price labels.
        float left = pad, top = pad + textPaint.getTextSize(), right = getWidth() - pad, bottom = getHeight() - pad - textPaint.getTextSize();
        canvas.drawText(title, left, pad + textPaint.getTextSize() * 0.8f, textPaint);
        // With fewer than two points, only the title is drawn.
        if (points.size() < 2 || right <= left || bottom <= top) return;
        // minY and maxY start at 0 rather than at the first point, so zero is always in the range;
        // for example, profits from 50 to 300 give a range of 0..300.
        double minX = points.get(0)[0], maxX = minX, minY = 0, maxY = 0;
        for (double[] p : points) {
            minX = Math.min(minX, p[0]);
            maxX = Math.max(maxX, p[0]);
            minY = Math.min(minY, p[1]);
            maxY = Math.max(maxY, p[1]);
        }
        // If every point has the same price, x() would divide by zero, so nothing more is drawn.
        if (maxX == minX) return;
        // This happens only when every profit is zero; the range becomes 0..1, which puts the zero
        // line at the bottom.
        if (maxY == minY) maxY = minY + 1;
        float zeroY = y(0, minY, maxY, top, bottom);
        canvas.drawLine(left, zeroY, right, zeroY, axisPaint);
        for (int i = 1; i < points.size(); i++) {
            double[] a = points.get(i - 1), b = points.get(i);
            // A segment takes the colour for the average of its two end profits, so a segment that
            // crosses zero gets one colour.
            linePaint.setColor(StockUtils2.getPriceTextColor((a[1] + b[1]) / 2));
            canvas.drawLine(x(a[0], minX, maxX, left, right), y(a[1], minY, maxY, top, bottom),
                    x(b[0], minX, maxX, left, right), y(b[1], minY, maxY, top, bottom), linePaint);
        }
        canvas.drawText(Utils.reBuildNum(2, minX), left, getHeight() - pad, textPaint);
        String maxText = Utils.reBuildNum(2, maxX);
        canvas.drawText(maxText, right - textPaint.measureText(maxText), getHeight() - pad, textPaint);
        if (breakEven != null && breakEven >= minX && breakEven <= maxX) {
            float bx = x(breakEven, minX, maxX, left, right);
            canvas.drawLine(bx, top, bx, bottom, axisPaint);
            String text = Utils.reBuildNum(2, breakEven);
            // The label sits just above the zero line and right of the break-even line, and moves
            // left when it would run past the right edge.
            canvas.drawText(text, Math.min(bx + 2 * density, right - textPaint.measureText(text)), zeroY - 2 * density, textPaint);
        }
    }

    private static float x(double v, double min, double max, float left, float right) {
        // Maps a price linearly; for example, min 90, max 110, left 0 and right 200 put 100 at x =
        // 100.
        return (float) (left + (v - min) / (max - min) * (right - left));
    }

    private static float y(double v, double min, double max, float top, float bottom) {
        // Screen y grows downward, so the offset is subtracted from bottom: min maps to bottom and
        // max maps to top.
        return (float) (bottom - (v - min) / (max - min) * (bottom - top));
    }
}
