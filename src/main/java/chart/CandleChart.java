/*
 * Plots two ranges over the same columns: the primary range covers the summed Nasdaq and NYSE
 * short shares of the window's items, and the secondary range covers their close prices.
 * computeRange scans the window for both extremes. computeScales then rounds each range to display
 * precision, widens flat ones and converts each into pixels per unit over the bounds height. draw
 * relies on the base class to refresh the ranges, strokes a line through each item's close at its
 * column centre using the secondary scale, and writes four axis values for each range. The
 * short-share range is not plotted here and feeds only those labels and the pixel conversions.
 */
package chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.fentalor.stock.module.quote.view.economic.EconomicChartUtil;
import com.fentalor.stock.module.quote.view.economic.EconomicHistoryItem;
import com.yx.basic.utils.UIUtil;
import com.yx.quote.domainmodel.model.Stock;

import format.QuoteFormatter;

import java.util.List;

public class CandleChart extends BaseChart {
    protected final String tag = getClass().getSimpleName();
    /**
     * Close-price range and scale, kept apart from the base short-share range.
     */
    private double minSecondary = 0;
    private double maxSecondary = 0;
    private double secondaryScale;

    public CandleChart(Stock stock, List items, Rect bounds, Rect clipRect, int textSize) {
        super(stock, items, bounds, clipRect, textSize);
    }


    private void computeScales() {
        // A minimum above 1 gets 2 decimals, anything else gets defaultDigits.
        decimalDigits = minValue > 1 ? 2 : defaultDigits;
        maxValue = Double.parseDouble(EconomicChartUtil.formatNum(decimalDigits, maxValue));
        minValue = Double.parseDouble(EconomicChartUtil.formatNum(decimalDigits, minValue));
        // A flat positive range is widened by one step of the last shown digit on each side; for
        // example 5.00 to 5.00 becomes 4.99 to 5.01.
        if (Double.compare(maxValue, minValue) == 0 && minValue > 0) {
            minValue = minValue - Math.pow(10, -decimalDigits);
            maxValue = maxValue + Math.pow(10, -decimalDigits);
        }
        // The minimum span of 0.04 also covers a flat range at zero, which the previous check
        // skips, so the scale division below never divides by zero.
        if ((maxValue - minValue) < 0.04f) {
            maxValue = minValue + 0.04f;
        }

        scale = this.bounds.height() / (maxValue - minValue);

        // Rounded with the primary decimalDigits but widened by 10^-3; for example a flat 12.50
        // becomes 12.499 to 12.501.
        maxSecondary = Double.parseDouble(EconomicChartUtil.formatNum(decimalDigits, maxSecondary));
        minSecondary = Double.parseDouble(EconomicChartUtil.formatNum(decimalDigits, minSecondary));
        if (Double.compare(maxSecondary, minSecondary) == 0 && minSecondary > 0) {
            minSecondary = minSecondary - Math.pow(10, -defaultDigits);
            maxSecondary = maxSecondary + Math.pow(10, -defaultDigits);
        }

        secondaryScale = this.bounds.height() / (maxSecondary - minSecondary);

    }

    /**
     * No legend labels; draw writes the axis values itself.
     */
    @Override
    protected ChartLabel[] createLabels(int candleWidth, int labelIndex) {
        return new ChartLabel[0];
    }

    @Override
    protected void computeRange(int startIndex, int endIndex) {
        super.computeRange(startIndex, endIndex);
        firstIndex = startIndex;
        lastIndex = endIndex;


        EconomicHistoryItem item = getItem(startIndex);
        // Maximums start at 0 and minimums at the first item, so maxValue is never below zero.
        // Every index in the window needs an item.
        maxValue = 0;
        minValue = item.nasdaqShortShares + item.nyseShortShares;

        maxSecondary = 0;
        minSecondary = item.close;
        for (int i = startIndex; i <= endIndex; i++) {
            item = getItem(i);

            maxValue = Math.max(maxValue, item.nasdaqShortShares + item.nyseShortShares);
            minValue = Math.min(minValue, item.nasdaqShortShares + item.nyseShortShares);

            maxSecondary = Math.max(maxSecondary, item.close);
            minSecondary = Math.min(minSecondary, item.close);
        }
        computeScales();
    }

    /**
     * Inverse of valueToY: bottom 200, scale 2, minValue 10 and y 160 give 40 / 2 + 10 = 30.
     */
    public final double pixelToValue(int y) {
        return (bounds.bottom - y) / this.scale + minValue;
    }


    /**
     * Same inversion, using the close-price scale and minimum.
     */
    public final double pixelToSecondary(int y) {
        return (bounds.bottom - y) / this.secondaryScale + minSecondary;
    }

    public float secondaryToY(double value) {
        return (float) (bounds.bottom - secondaryScale * (value - minSecondary));
    }

    @Override
    public void draw(Canvas canvas, int startX, int startIndex, int endIndex, int candleWidth, int spaceBetweenCandle, int labelIndex) {
        super.draw(canvas, startX, startIndex, endIndex, candleWidth, spaceBetweenCandle, labelIndex);

        EconomicChartUtil.logVerbose(tag, "EconomicChartCandle draw start"
                + " startIndex = "
                + startIndex
                + " endIndex = "
                + endIndex
                + " mMaxValue = "
                + maxValue
                + " mMinValue = "
                + minValue);

        canvas.save();

        EconomicHistoryItem item = null;
        Paint paint = this.paint;

        // Counts every column in the window, including ones without an item.
        int step = 0;
        int left = startX + bounds.left;
        int y0 = bounds.bottom;
        Path path = null;
        for (int i = startIndex; i <= endIndex; i++) {
            step++;
            item = getItem(i);

            if (item != null) {
                float x = left + 0.5f * candleWidth;
                // Each point sits at the horizontal centre of its column, with its height set by
                // the close-price scale.
                float y = (float) (y0 - (item.close - minSecondary) * secondaryScale);
                if (path == null) {
                    path = new Path();
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            left = left + candleWidth + spaceBetweenCandle;
        }

        // A one-column window would give a single point, so the path is extended flat to where the
        // next column would start; left has already advanced there.
        if (step == 1 && item != null) {
            path.lineTo(left, y0 - (int) ((item.close - minSecondary) * secondaryScale));
        }

        if (path != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(UIUtil.dip2px(1f));
            paint.setAntiAlias(true);
            paint.setColor(EconomicChartUtil.getPriceColor());
            canvas.drawPath(path, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        // The text size is reset because drawLabels left the shared paint at 10sp.
        paint.setTextSize(textSize);
        paint.setColor(EconomicChartUtil.getTitleTextColor());

        // Values at the maximum, two thirds, one third and minimum of the range; for example 0 to
        // 300 yields 300, 200, 100 and 0.
        EconomicChartUtil.drawLabel(canvas, paint, QuoteFormatter.formatLargeNumberNoSign(maxValue, 1), bounds, 4);
        EconomicChartUtil.drawLabel(canvas, paint, QuoteFormatter.formatLargeNumberNoSign((maxValue * 2 + minValue) / 3, 1), bounds, 5);
        EconomicChartUtil.drawLabel(canvas, paint, QuoteFormatter.formatLargeNumberNoSign((maxValue + minValue * 2) / 3, 1), bounds, 272);
        EconomicChartUtil.drawLabel(canvas, paint, QuoteFormatter.formatLargeNumberNoSign(minValue, 1), bounds, 8);

        //secondary 显示
        EconomicChartUtil.drawLabel(canvas, paint, EconomicChartUtil.formatNum(defaultDigits, maxSecondary), bounds, 6);

        // Close prices use the same four levels, but they are always formatted with defaultDigits
        // decimals.
        EconomicChartUtil.drawLabel(canvas, paint, EconomicChartUtil.formatNum(defaultDigits, (maxSecondary * 2 + minSecondary) / 3), bounds, 7);
        EconomicChartUtil.drawLabel(canvas, paint, EconomicChartUtil.formatNum(defaultDigits, (maxSecondary + minSecondary * 2) / 3), bounds, 274);
        EconomicChartUtil.drawLabel(canvas, paint, EconomicChartUtil.formatNum(defaultDigits, minSecondary), bounds, 10);
        canvas.restore();


        EconomicChartUtil.logVerbose(tag, "EconomicChartCandle draw end");
    }


}
