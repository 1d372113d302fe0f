/*
 * Draws each item's changeVolume as a bar rising above or hanging below the panel's vertical
 * midpoint, plus one legend label showing the largest magnitude. computeRange builds a range
 * symmetric about zero from the columns that overlap the bounds. Because scale spans the full
 * height, the largest bar reaches exactly the top or bottom edge from the middle.
 */
package chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.view.economic.EconomicChartUtil;
import com.fentalor.stock.module.quote.view.economic.EconomicHistoryItem;
import com.fentalor.stock.utils.ResourceUtil;
import com.yx.quote.domainmodel.model.Stock;

import java.util.List;

/**
 * 交易量
 */

public class VolumeChart extends BaseChart {

    public VolumeChart(Stock stock, List items, Rect bounds, Rect clipRect, int textSize) {
        super(stock, items, bounds, clipRect, textSize);
    }

    @Override
    protected void computeRange(int startIndex, int endIndex) {
        super.computeRange(startIndex, endIndex);
        firstIndex = startIndex;
        lastIndex = endIndex;
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;
        EconomicHistoryItem item;
        // Only columns overlapping the bounds contribute to the range.
        for (int i = startIndex; i <= endIndex; i++) {
            if (isVisible(i)) {
                item = getItem(i);
                max = Math.max(max, item.changeVolume);
                min = Math.min(min, item.changeVolume);
            }
        }
        // Symmetric about zero: a span of -300 to 120 gives maxValue 300 and minValue -300. On a
        // 150 px panel scale is then 0.25, so a 300 bar spans 75 px, half the height.
        this.maxValue = Math.max(Math.abs(max), Math.abs(min));
        this.minValue = -maxValue;
        // A zero range keeps the previous scale rather than dividing by zero.
        if (maxValue - minValue != 0) {
            scale = bounds.height() / (maxValue - minValue);
        }
    }

    /**
     * One label for any column index: the range maximum, formatted together with the change-volume
     * title string.
     */
    @Override
    protected ChartLabel[] createLabels(int candleWidth, int index) {
        String text = EconomicChartUtil.formatWithUnit(
                this.maxValue,
                ResourceUtil.getStringFromTop(R.string.economic_change_volume)
        );
        return new ChartLabel[]{new ChartLabel(text, ResourceUtil.getColorFromTop(R.color.dark_third_text_color))};
    }

    /**
     * The midpoint of the symmetric range is always zero, so no middle value is shown.
     */
    @Override
    public String formatMidValue() {
        return "";
    }

    @Override
    public String formatMinValue() {
        return EconomicChartUtil.formatVolume(minValue);
    }

    @Override
    public String formatMaxValue() {
        return EconomicChartUtil.formatVolume(maxValue);
    }

    @Override
    public void draw(Canvas canvas, int startX, int startIndex, int endIndex, int candleWidth, int spaceBetweenCandle, int labelIndex) {
        super.draw(canvas, startX, startIndex, endIndex, candleWidth, spaceBetweenCandle, labelIndex);
        EconomicChartUtil.logVerbose("EconomicZenroTroVolume", "draw start");
        canvas.save();
        canvas.clipRect(bounds);
        int left = startX + bounds.left;
        int y0 = bounds.bottom;
        // Zero volume sits on this midline.
        int midY = (bounds.top + y0) / 2;
        for (int i = startIndex; i <= endIndex; i++) {
            // Every index in the window needs an item, because drawVolumeBar reads it without a
            // check.
            drawVolumeBar(canvas, getItem(i), left, y0, midY, candleWidth, scale);

            left = left + candleWidth + spaceBetweenCandle;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(cornerEffect);
        paint.setStrokeWidth(1.2f);
        canvas.restore();
        EconomicChartUtil.logVerbose("EconomicZenroTroVolume", "draw end");
    }


    /**
     * Bars are at least 1 px tall for non-zero volume. For example midY 75 and scale 0.25: volume
     * 120 gives top 45 and bottom 75, and -40 gives top 75 and bottom 85.
     */
    private void drawVolumeBar(Canvas canvas, EconomicHistoryItem item, int left, int y0, int midY, int candleWidth, double scale) {
        Paint paint = this.paint;
        int top, bottom;
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        final long chVol = item.changeVolume;
        if (chVol > 0) {
            top = Math.min(midY - 1, midY - (int) (chVol * scale));
            bottom = midY;
        } else if (chVol < 0) {
            top = midY;
            bottom = Math.max(midY + 1, (int) (Math.abs(chVol) * scale) + midY);
        } else {
            top = midY + 1;
            bottom = midY;
        }

        if (top == y0) {
            top -= 1;
        }
        paint.setColor(EconomicChartUtil.getVolumeColor());
        canvas.drawRect(left, top, left + candleWidth, bottom, paint);
    }

}
