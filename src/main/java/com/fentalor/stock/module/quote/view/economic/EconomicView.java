package com.fentalor.stock.module.quote.view.economic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.yx.basic.utils.UIUtil;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

import chart.BaseChart;
import chart.CandleChart;
import chart.VolumeChart;

/**
 * History chart of daily items (oldest first): the close price as a line and the hold/short ratio
 * as a second line over bars, scrollable sideways, with a cross line on touch. Holding changes are
 * drawn by VolumeChart (signed bars about a zero line, with its label, max and min).
 */
public class EconomicView extends View {

    /** Chart events; every method has an empty default, so a listener takes only what it needs. */
    public interface KLineListener {
        /** The visible items changed: first and last index (exclusive), count, and whether it scrolled left. */
        default void onVisibleRangeChanged(int newVisibilityStartIdx, int newVisibilityStopIdx, int newVisibilityLen, boolean isLeft) {
            onScrollRange(newVisibilityStartIdx, newVisibilityStopIdx, newVisibilityLen, isLeft);
        }

        default void onScrollRange(int start, int end, int total, boolean scrollLeft) {
        }

        /** The item under the cross line (null when hidden); cRight: the cross is in the left half, so a tip goes right. */
        default void onCrossDataChanged(int pos, EconomicHistoryItem economicHistoryItem, EconomicHistoryItem prevItem, boolean cRight) {
            onCrossChanged(pos, economicHistoryItem, prevItem, cRight);
        }

        default void onCrossChanged(int index, EconomicHistoryItem current, EconomicHistoryItem prev, boolean hide) {
        }

        /** Scrolled past the oldest item. */
        default void onPullUp() {
        }
    }

    protected final List<EconomicHistoryItem> items = new ArrayList<>();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Stock stock;
    private boolean autoHideCrossLine;
    private float textHeight = UIUtil.dip2px(20f);
    private KLineListener listener;
    private final float itemWidth = UIUtil.dip2px(6f);
    /** Index (exclusive) of the newest visible item. */
    private int stop;
    private float downX;
    private int downStop;
    private int crossIndex = -1;
    /** The chart over the visible items; made again when the items or the size change. */
    private BaseChart chart;

    public EconomicView(Context context) {
        this(context, null);
    }

    public EconomicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(UIUtil.dip2px(10f));
        EconomicChartUtil.initColors(context); // the text colour and face of the charts
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public Stock getStock() {
        return stock;
    }

    public void setAutoHideCrossLine(boolean autoHideCrossLine) {
        this.autoHideCrossLine = autoHideCrossLine;
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
    }

    /** Height of the date row under the chart. */
    public void setTextHeight(int textHeight) {
        this.textHeight = textHeight;
        chart = null;
        invalidate();
    }

    public void setOnKLineListener(KLineListener listener) {
        this.listener = listener;
    }

    public void clear() {
        chart = null;
        items.clear();
        stop = 0;
        crossIndex = -1;
        invalidate();
    }

    /** Drops the items (before a reload); the stock and settings stay. */
    public void clearData() {
        clear();
    }

    public List<EconomicHistoryItem> getItems() {
        return items;
    }

    /** Adds an older page in front; the visible window stays on the same items. */
    public void addOlderItems(List<EconomicHistoryItem> older) {
        boolean first = items.isEmpty();
        chart = null;
        items.addAll(0, older);
        stop = first ? items.size() : stop + older.size();
        downStop += older.size();
        invalidate();
    }

    protected int visibleCount() {
        return Math.max(1, (int) ((getWidth() - 2 * chartInset()) / itemWidth));
    }

    protected int start() {
        return Math.max(0, stop - visibleCount());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        chart = null;
    }

    /** The margin each side of the items that the chart's labels take. */
    protected int chartInset() {
        return 0;
    }

    /**
     * The chart of the items over the bars' area (top to bottom, its label row
     * above): VolumeChart where they carry holding changes; null leaves the bars to this view.
     */
    protected BaseChart createChart(float top, float bottom, boolean changes) {
        int row = (int) textHeight;
        return changes ? new VolumeChart(stock, items, new Rect(0, (int) top + row, getWidth(), (int) bottom),
                new Rect(0, (int) top, getWidth(), (int) top + row), (int) paint.getTextSize()) : null;
    }

    /** The value the bars show; the line above them is the ratio. */
    protected double barValue(EconomicHistoryItem item) {
        return item.changeVolume != 0 ? item.changeVolume : item.volume;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items.isEmpty() || getWidth() == 0) return;
        int start = start();
        float bottom = getHeight() - textHeight, half = bottom / 2;
        double minP = Double.MAX_VALUE, maxP = -Double.MAX_VALUE, minR = Double.MAX_VALUE, maxR = -Double.MAX_VALUE, maxB = 0;
        boolean changes = false;
        for (int i = start; i < stop; i++) {
            EconomicHistoryItem it = items.get(i);
            minP = Math.min(minP, it.close); maxP = Math.max(maxP, it.close);
            minR = Math.min(minR, it.holdRatio); maxR = Math.max(maxR, it.holdRatio);
            maxB = Math.max(maxB, Math.abs(barValue(it)));
            changes |= it.changeVolume != 0;
        }
        if (chart == null) {
            chart = createChart(half, bottom, changes);
        }
        if (chart != null) {
            // The chart places item i at startX + its left + (i - start) * (width + spacing): this view's slots.
            chart.draw(canvas, 1, start, stop - 1, (int) itemWidth - 2, 2, -1);
        }
        if (chart instanceof VolumeChart) {
            // Its max and min (in the unit its label row names) at the top and bottom of its bars' area
            Rect bars = new Rect(0, (int) half + (int) textHeight, getWidth(), (int) bottom);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(EconomicChartUtil.getTitleTextColor());
            EconomicChartUtil.drawTextInRect(canvas, paint, chart.formatMaxValue(), bars, 2);
            EconomicChartUtil.drawTextInRect(canvas, paint, chart.formatMinValue(), bars, 10);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(EconomicChartUtil.getVolumeColor());
        for (int i = start; i < stop && !(chart instanceof VolumeChart); i++) {
            // On CandleChart's axis (its minimum at the bottom), else from the bottom to the largest
            float x = chartInset() + (i - start) * itemWidth, value = (float) Math.abs(barValue(items.get(i)));
            float top = chart instanceof CandleChart ? chart.valueToY(value) : maxB == 0 ? bottom : (float) (bottom - value / maxB * (bottom - half));
            canvas.drawRect(x + 1, Math.min(top, bottom - 1), x + itemWidth - 1, bottom, paint);
        }
        if (!(chart instanceof CandleChart)) {
            drawLine(canvas, start, minP, maxP, 0, half, true, EconomicChartUtil.getPriceColor());
        }
        drawLine(canvas, start, minR, maxR, 0, half, false, EconomicChartUtil.getRatioColor());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(EconomicChartUtil.getVolumeColor());
        canvas.drawText(EconomicChartUtil.formatDate(items.get(start).date), 0, getHeight() - textHeight / 3, paint);
        String last = EconomicChartUtil.formatDate(items.get(stop - 1).date);
        canvas.drawText(last, getWidth() - paint.measureText(last), getHeight() - textHeight / 3, paint);
        if (crossIndex >= start && crossIndex < stop) {
            float x = chartInset() + (crossIndex - start) * itemWidth + itemWidth / 2;
            canvas.drawLine(x, 0, x, bottom, paint);
        }
    }

    private void drawLine(Canvas canvas, int start, double min, double max, float top, float bottom, boolean price, int color) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(UIUtil.dip2px(1f));
        paint.setColor(color);
        Path path = new Path();
        for (int i = start; i < stop; i++) {
            EconomicHistoryItem it = items.get(i);
            double v = price ? it.close : it.holdRatio;
            float y = max == min ? (top + bottom) / 2 : (float) (bottom - (v - min) / (max - min) * (bottom - top));
            float x = chartInset() + (i - start) * itemWidth + itemWidth / 2;
            if (i == start) path.moveTo(x, y); else path.lineTo(x, y);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downStop = stop;
                getParent().requestDisallowInterceptTouchEvent(true);
                showCross(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                int shift = (int) ((event.getX() - downX) / itemWidth);
                if (shift != 0) {
                    hideCross();
                    int newStop = Math.max(Math.min(visibleCount(), items.size()), Math.min(items.size(), downStop - shift));
                    if (newStop != stop) {
                        boolean left = newStop < stop;
                        stop = newStop;
                        invalidate();
                        if (listener != null) {
                            listener.onVisibleRangeChanged(start(), stop, stop - start(), left);
                            if (start() == 0 && left) listener.onPullUp();
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (autoHideCrossLine) hideCross();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void showCross(float x) {
        int index = Math.min(stop - 1, start() + (int) ((x - chartInset()) / itemWidth));
        if (index < 0) return;
        crossIndex = index;
        invalidate();
        if (listener != null) {
            listener.onCrossDataChanged(index, items.get(index), index > 0 ? items.get(index - 1) : null, x < getWidth() / 2f);
        }
    }

    private void hideCross() {
        if (crossIndex < 0) return;
        crossIndex = -1;
        invalidate();
        if (listener != null) listener.onCrossDataChanged(-1, null, null, false);
    }
}
