/*
 * Base for one chart panel drawn over a list of history items, one column per item, with a fixed
 * column width and spacing counted from a start offset. Each draw stores that geometry, calls the
 * subclass's computeRange when the chart is dirty or the index window has moved, and then draws
 * the subclass's legend labels in a row inside the clip rectangle. Subclasses set minValue,
 * maxValue and scale in computeRange, and valueToY uses them with minValue on the bottom edge.
 */
package chart;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;

import com.fentalor.stock.module.quote.view.economic.EconomicChartUtil;
import com.fentalor.stock.module.quote.view.economic.EconomicHistoryItem;
import com.fentalor.stock.module.quote.view.kline_chart.ChartStyles;
import com.yx.basic.utils.UIUtil;
import com.yx.quote.domainmodel.model.Stock;

import java.util.List;

public abstract class BaseChart {
    protected Stock stock;
    protected int textSize;

    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index window of the last range computation, -1 before any. Subclasses store it in
     * computeRange so draw can skip an unchanged window, and isVisible places column firstIndex at
     * startX.
     */
    protected int firstIndex = -1;
    protected int lastIndex = -1;

    /**
     * 最小值
     */
    double minValue = 0;

    /**
     * 最大值
     */
    double maxValue = 0;

    CornerPathEffect cornerEffect;

    int decimalDigits = 2;

    final int defaultDigits = 3;
    /**
     * Gap between legend labels, half the text size; for example 12 px text gives a 6 px gap.
     */
    private int labelGap;

    /**
     * 缩放比例
     */
    double scale;

    private List items;
    private Rect clipRect;

    private int startX;
    private int itemWidth;
    private int itemSpacing;

    /**
     * Forces the next draw to recompute the range even for the same window; it is cleared once
     * computeRange has run.
     */
    private volatile boolean dirty;
    Rect bounds;

    private void applyTextSize(int textSize) {
        this.textSize = textSize;
        labelGap = textSize / 2;
        paint.setTextSize(textSize);
        paint.setTypeface(EconomicChartUtil.getMediumTypeface());
    }

    private void setBounds(Rect bounds) {
        this.bounds = bounds;
    }


    /**
     * Labels run left to right from the clip rectangle's left edge at its vertical centre, each
     * advancing x by its width plus labelGap; null entries are skipped without leaving space.
     */
    private void drawLabels(Canvas canvas, int candleWidth, int labelIndex) {
        canvas.save();
        canvas.clipRect(clipRect);
        ChartLabel[] labels = createLabels(candleWidth, labelIndex);
        if (labels != null && labels.length > 0) {
            int x = clipRect.left;
            int y = clipRect.centerY();
            // Labels use a fixed 10sp size on the shared paint, so any later text drawing must set
            // its own size again.
            int labelTextSize = UIUtil.sp2px(10f);

            Paint paint = this.paint;
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(1.2f);
            paint.setPathEffect(null);
            paint.setTextSize(labelTextSize);
            for (ChartLabel label : labels) {
                if (label != null) {
                    paint.setColor(label.color);
                    ChartStyles.drawText(canvas, paint, label.text, x, y, 16);
                    x += ChartStyles.getTextWidth(label.text, paint) + labelGap;
                }
            }
        }
        canvas.restore();
    }

    /**
     * bounds and clipRect are stored as given, not copied, so later changes to those Rect objects
     * move the chart; items must hold EconomicHistoryItem elements.
     */
    BaseChart(Stock stock, List items, Rect bounds, Rect clipRect, int textSize) {
        this.items = items;
        setStock(stock);
        setBounds(bounds);
        applyTextSize(textSize);
        cornerEffect = new CornerPathEffect(EconomicChartUtil.dpToPx(2f));
        this.clipRect = clipRect;
        this.dirty = true;
    }


    protected abstract ChartLabel[] createLabels(int candleWidth, int labelIndex);


    /**
     * 每X显示的数据范围发生变化的时候
     */
    protected void computeRange(int startIndex, int endIndex) {
    }

    EconomicHistoryItem getItem(int index) {
        EconomicHistoryItem history = null;
        if (items != null && index >= 0 && index < items.size()) {
            history = (EconomicHistoryItem) items.get(index);
        }
        return history;
    }

    /**
     * Example: startX 0, bounds.left 0, width 8, spacing 2, firstIndex 10; column 13 starts at x
     * 30 and is visible when 30 <= bounds.right. A column touching either edge still counts.
     */
    boolean isVisible(int index) {
        Rect bounds = this.bounds;
        int left = bounds.left;
        int x = startX + left + (index - firstIndex) * (itemWidth + itemSpacing);
        return x <= bounds.right && x + itemWidth >= left;
    }

    /**
     * Needs scale from computeRange. For example bottom 200, scale 2, minValue 10: value 30 gives
     * 200 - 2 * 20 = 160.
     */
    public float valueToY(double value) {
        return (float) (bounds.bottom - scale * (value - minValue));
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }


    public String formatMaxValue() {
        return EconomicChartUtil.formatNum(decimalDigits, maxValue);
    }

    public String formatMinValue() {
        return EconomicChartUtil.formatNum(decimalDigits, minValue);
    }

    public String formatMidValue() {
        return EconomicChartUtil.formatNum(decimalDigits, (minValue + maxValue) / 2);
    }


    /**
     * Geometry is stored before computeRange because subclasses may read it through isVisible. A
     * negative labelIndex labels the last column, endIndex.
     */
    public void draw(Canvas canvas, int startX, int startIndex, int endIndex, int candleWidth, int spaceBetweenCandle, int labelIndex) {
        this.startX = startX;
        this.itemWidth = candleWidth;
        this.itemSpacing = spaceBetweenCandle;
        if (dirty || firstIndex != startIndex || lastIndex != endIndex) {
            //发生改变需要重新计算范围
            computeRange(startIndex, endIndex);
            dirty = false;
        }
        drawLabels(canvas, candleWidth, labelIndex >= 0 ? labelIndex : endIndex);
    }

    public static class ChartLabel {
        final int color;

        final String text;

        protected ChartLabel(String text, int color) {
            this.color = color;
            this.text = text;
        }
    }
}
