/*
 * Draws one line per stock, showing the percent change of each close from that stock's first bar,
 * together with a zero line, a colored legend row, and the highest and lowest change as axis
 * labels. setKLineNode fills lines and stocks in step, index for index, and onDraw relies on that
 * pairing. Every line shares one x spacing taken from the longest list. Shorter lists are pushed
 * right, so every line ends at the right edge.
 */
package com.fentalor.stock.module.quote.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.data.KLineData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Compares the daily k-lines of up to three stocks: each stock's closes as a line of its change
 * in percent since the first bar shown, bars aligned from the latest one, with a legend of the
 * names and their latest change.
 */
public class MultiKlineView extends View {
    /**
     * Stocks past the third reuse these colors in turn.
     */
    private static final int[] COLORS = {Color.parseColor("#2F6BFF"), Color.parseColor("#FF8A00"), Color.parseColor("#9B59B6")};

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    /**
     * One bar list per stock, at the same index as in stocks; an empty list stands for a stock
     * with no bars.
     */
    private final List<List<KLineData>> lines = new ArrayList<>();
    private final List<Stock> stocks = new ArrayList<>();

    public MultiKlineView(Context context) {
        this(context, null);
    }

    public MultiKlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(UIUtil.dip2px(1.5f));
        textPaint.setTextSize(UIUtil.dip2px(11));
        gridPaint.setColor(Color.LTGRAY);
        setMinimumHeight(UIUtil.dip2px(200));
    }

    /** nodes holds each stock's bars under its index in stocks; a missing index draws no line. */
    public void setKLineNode(Map<Integer, List<KLineData>> nodes, List<Stock> stocks) {
        lines.clear();
        this.stocks.clear();
        this.stocks.addAll(stocks);
        for (int i = 0; i < stocks.size(); i++) {
            List<KLineData> bars = nodes.get(i);
            // A stock without an entry still gets an empty list, keeping lines the same size as
            // stocks.
            lines.add(bars == null ? new ArrayList<>() : bars);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The top two text heights are kept for the legend, and the bottom text height for the
        // minimum label.
        float legend = textPaint.getTextSize() * 2;
        float top = legend, bottom = getHeight() - textPaint.getTextSize();
        int count = 0;
        // Starting at zero keeps 0% inside the range, so the zero line is always on the chart;
        // changes of 2 to 8 give a range of 0 to 8.
        double min = 0, max = 0;
        for (List<KLineData> bars : lines) {
            count = Math.max(count, bars.size());
            for (KLineData d : bars) {
                double c = change(bars, d);
                min = Math.min(min, c);
                max = Math.max(max, c);
            }
        }
        float zeroY = y(0, min, max, top, bottom);
        canvas.drawLine(0, zeroY, getWidth(), zeroY, gridPaint);
        float x = 0;
        for (int i = 0; i < lines.size(); i++) {
            List<KLineData> bars = lines.get(i);
            int color = COLORS[i % COLORS.length];
            // The legend shows the change at the last bar, or "--" for a stock with no bars.
            String last = bars.isEmpty() ? "--" : Utils.reBuildNumWidthSign(2, change(bars, bars.get(bars.size() - 1))) + "%";
            Stock stock = stocks.get(i);
            String label = (stock.getName() != null ? stock.getName() : stock.getCode()) + " " + last;
            textPaint.setColor(color);
            canvas.drawText(label, x, textPaint.getTextSize(), textPaint);
            // Legend entries run left to right, each 12 dp after the previous text.
            x += textPaint.measureText(label) + UIUtil.dip2px(12);
            // A stock with fewer than two bars keeps its legend entry but draws no line, and the
            // step below never divides by zero.
            if (bars.size() < 2 || count < 2) {
                continue;
            }
            float step = (float) getWidth() / (count - 1);
            // Right-aligns shorter lists: with count 5 and 3 bars the offset is 2, so the bars sit
            // at steps 2, 3 and 4.
            int offset = count - bars.size();
            Path path = new Path();
            for (int j = 0; j < bars.size(); j++) {
                float px = (offset + j) * step;
                float py = y(change(bars, bars.get(j)), min, max, top, bottom);
                if (j == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            linePaint.setColor(color);
            canvas.drawPath(path, linePaint);
        }
        textPaint.setColor(Color.GRAY);
        canvas.drawText(Utils.reBuildNumWidthSign(2, max) + "%", 0, top + textPaint.getTextSize(), textPaint);
        canvas.drawText(Utils.reBuildNumWidthSign(2, min) + "%", 0, bottom, textPaint);
    }

    private static double change(List<KLineData> bars, KLineData d) {
        double first = bars.get(0).getClose();
        // A first close of zero makes every change 0 instead of dividing by zero; otherwise closes
        // of 10 then 11 give 10%.
        return first == 0 ? 0 : (d.getClose() - first) * 100 / first;
    }

    private static float y(double value, double min, double max, float top, float bottom) {
        // Higher changes land nearer the top: with min -10, max 10, top 20 and bottom 220, a
        // change of 0 lands at 120; a flat range puts every point mid-band.
        return max == min ? (top + bottom) / 2 : (float) (bottom - (value - min) / (max - min) * (bottom - top));
    }
}
