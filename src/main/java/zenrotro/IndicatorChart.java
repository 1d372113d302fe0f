package zenrotro;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.Gravity;

import com.fentalor.stock.module.quote.view.kline_chart.ChartStyles;
import com.fentalor.stock.module.quote.view.kline_chart.KLinePoint;
import com.yx.quote.domainmodel.model.Stock;

import java.util.List;

import hnh.IndicatorSource;

/**
 * An indicator sub-chart under the K-line: its lines fill dispRect, scaled to the visible range
 * the subclass computes, and its title texts fill topTextRect.
 */
public abstract class IndicatorChart {
    protected final Stock stock;
    protected final List<KLinePoint> list;
    protected final Rect dispRect;
    protected final Rect topTextRect;
    protected final int viewWidth;
    protected final int viewHeight;
    protected final int topOffset;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected int startIndex = -1;
    protected int endIndex = -1;
    protected double maxValue;
    protected double minValue;
    /** Pixels per unit of value. */
    protected double scale = 1;

    public IndicatorChart(Stock stock, List<KLinePoint> list, Rect dispRect, Rect topTextRect,
                          int viewWidth, int viewHeight, int topOffset) {
        this.stock = stock;
        this.list = list;
        this.dispRect = dispRect;
        this.topTextRect = topTextRect;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.topOffset = topOffset;
        paint.setStrokeWidth(ChartStyles.dip2px(1));
    }

    protected abstract void computeRange(int begin, int end);

    public abstract TopTextItem[] getTopTextItems(int mode, int nSrcIndex, int nSrcIndex2);

    public abstract IndicatorSource getIndicatorSource();

    /**
     * Computes the range when the visible points changed and draws the title row for the last
     * visible point; subclasses draw their lines after this.
     */
    public void draw(Canvas canvas, int drawIndex, int drawSrcStart, int drawSrcEnd, int nWidthPerPointALL,
                     int nHSpacerALL, int multY, int offY) {
        if (canvas == null || drawSrcEnd < drawSrcStart) {
            return;
        }
        if (startIndex != drawSrcStart || endIndex != drawSrcEnd) {
            computeRange(drawSrcStart, drawSrcEnd);
        }
        TopTextItem[] items = getTopTextItems(0, drawSrcEnd, drawSrcEnd);
        paint.setStyle(Paint.Style.FILL);
        float x = topTextRect.left;
        for (TopTextItem item : items) {
            if (item == null) continue;
            paint.setColor(item.color);
            ChartStyles.drawText(canvas, paint, item.text, x, topTextRect.centerY(), Gravity.START | Gravity.CENTER_VERTICAL);
            x += ChartStyles.getTextWidth(item.text, paint) + ChartStyles.dip2px(8);
        }
    }

    /** Adds the point of values[i] at x to line idx, starting the line at its first point. */
    protected void fillPath(Path[] paths, int idx, double[] values, int i, float x, float bottomY) {
        if (values == null || i < 0 || i >= values.length) {
            return;
        }
        float y = (float) (bottomY - (values[i] - minValue) * scale);
        if (paths[idx] == null) {
            paths[idx] = new Path();
            paths[idx].moveTo(x, y);
        } else {
            paths[idx].lineTo(x, y);
        }
    }

    /** Strokes each line in its line colour. */
    protected void drawPaths(Canvas canvas, Path[] paths) {
        if (canvas == null) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < paths.length; i++) {
            if (paths[i] != null) {
                paint.setColor(ChartStyles.getLineColor(i));
                canvas.drawPath(paths[i], paint);
            }
        }
    }
}
