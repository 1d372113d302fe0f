package com.fentalor.stock.cryptos;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fentalor.stock.module.quote.view.kline_chart.ChartStyles;
import com.fentalor.stock.module.quote.view.kline_chart.KLineIndicator;
import com.fentalor.stock.utils.WeixinOpener;
import com.yx.basic.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import format.QuoteFormatter;
import kline.settings.SettingsStore;

/**
 * Candle chart of a crypto's K-line: one candle per node (rise or fall colour against its open),
 * scaled to the visible nodes' range, in the shape the chart settings keep (key_shape_type: solid,
 * hollow rising candles, or OHLC bars). The K-line settings' main indicator is drawn over the
 * candles and the first sub indicator in the quarter under them, each with its values at the
 * selected (else the last) candle. A tap selects the candle under it and tells the listener.
 */
public class KLineView extends View {
    /** Events of the chart. */
    public interface OnKLineListener {
        void onViewClick(View view, Rect selectArea);

        void onInitialized();

        void onDataLoaded(List<KLineNode> nodes, int loadedFrom);

        void onViewLayout(View view, Rect selectArea, int left, int bottom);

        void onNodeSelected(int index, KLineNode node);

        void onScale(float scale, float offset);

        void onTextEvent(String event);

        void onRangeChanged(int start, int stop, int dataSize, boolean finished);

        void onScrollState(int oldState, boolean finished);
    }

    /** Tells the chat (price tag) overlay about the selected candle. */
    public interface IKlineChatListener {
        void onChatPrice(double open, double close, double valueRatio);

        void onChatIndex(int nodeIndex);
    }

    /** Tells a host the chart's drawing state as text (loading, empty ...). */
    public interface OnDrawStatusChangeListener {
        void onDrawStatusChanged(String text);
    }

    /** What one draw pass works on: the canvas, the nodes and the selected index. */
    public static class DrawState {
        public final Canvas canvas;
        public final List<KLineNode> nodes;
        public final int selectedIndex;

        public DrawState(Canvas canvas, List<KLineNode> nodes, int selectedIndex) {
            this.canvas = canvas;
            this.nodes = nodes;
            this.selectedIndex = selectedIndex;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<KLineNode> nodes = new ArrayList<>();
    private final Rect selectArea = new Rect();
    private OnKLineListener listener;
    private int selectedIndex = -1;
    private int shape;
    private KLineIndicator main;
    private KLineIndicator sub;

    public KLineView(Context context) {
        this(context, null);
    }

    public KLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKLineListener(OnKLineListener listener) {
        this.listener = listener;
    }

    public void setNodes(List<KLineNode> data) {
        nodes.clear();
        if (data != null) nodes.addAll(data);
        selectedIndex = -1;
        shape = SettingsStore.getPrefs().getInteger("key_shape_type", 0);
        main = nodes.isEmpty() ? null : KLineIndicator.main(nodes);
        sub = nodes.isEmpty() ? null : KLineIndicator.sub(nodes);
        if (listener != null) listener.onDataLoaded(nodes, 0);
        invalidate();
    }

    /** Moves the selection line to the node of this index (clamped) and tells the listener, as a tap does; -1 clears it. */
    public void setSelectedIndex(int index) {
        selectedIndex = index < 0 || nodes.isEmpty() ? -1 : Math.min(nodes.size() - 1, index);
        if (listener != null && selectedIndex >= 0) listener.onNodeSelected(selectedIndex, nodes.get(selectedIndex));
        invalidate();
    }

    /** The height of the candles' area; the sub indicator's chart takes the rest. */
    public int getMainHeight() {
        return getHeight() * 3 / 4;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (nodes.isEmpty()) return;
        double max = -Double.MAX_VALUE, min = Double.MAX_VALUE;
        for (KLineNode n : nodes) {
            max = Math.max(max, n.mHigh);
            min = Math.min(min, n.mLow);
        }
        double range = max - min == 0 ? 1 : max - min;
        float slot = (float) getWidth() / nodes.size();
        float h = getMainHeight();
        for (int i = 0; i < nodes.size(); i++) {
            KLineNode n = nodes.get(i);
            paint.setColor(WeixinOpener.getPriceTextColor(n.mClose - n.mOpen));
            float cx = slot * i + slot / 2, left = slot * i + slot * 0.15f, right = slot * (i + 1) - slot * 0.15f;
            if (shape == 2) {
                // A bar: high to low, the open ticked left and the close right.
                canvas.drawLine(cx, y(n.mHigh, min, range, h), cx, y(n.mLow, min, range, h), paint);
                canvas.drawLine(left, y(n.mOpen, min, range, h), cx, y(n.mOpen, min, range, h), paint);
                canvas.drawLine(cx, y(n.mClose, min, range, h), right, y(n.mClose, min, range, h), paint);
                continue;
            }
            float top = y(Math.max(n.mOpen, n.mClose), min, range, h);
            float bottom = Math.max(top + 1, y(Math.min(n.mOpen, n.mClose), min, range, h));
            canvas.drawLine(cx, y(n.mHigh, min, range, h), cx, top, paint);
            canvas.drawLine(cx, bottom, cx, y(n.mLow, min, range, h), paint);
            paint.setStyle(shape == 1 && n.mClose >= n.mOpen ? Paint.Style.STROKE : Paint.Style.FILL);
            canvas.drawRect(left, top, right, bottom, paint);
        }
        paint.setTextSize(ChartStyles.dip2px(10));
        drawIndicator(canvas, main, 0, h, min, range);
        if (sub != null) {
            double subMin = sub.bars >= 0 ? 0 : Double.MAX_VALUE, subMax = sub.bars >= 0 ? 0 : -Double.MAX_VALUE;
            for (double[] values : sub.series) {
                for (double value : values) {
                    subMin = Double.isNaN(value) ? subMin : Math.min(subMin, value);
                    subMax = Double.isNaN(value) ? subMax : Math.max(subMax, value);
                }
            }
            drawIndicator(canvas, sub, h, getHeight(), subMin, subMax > subMin ? subMax - subMin : 1);
        }
        if (selectedIndex >= 0) {
            float cx = slot * selectedIndex + slot / 2;
            paint.setColor(0x80808080);
            canvas.drawLine(cx, 0, cx, getHeight(), paint);
        }
    }

    /**
     * The indicator's title and its series' values at the selected (else the last) candle in a row
     * at top, its lines (and bars from zero) in the rest down to bottom, scaled from min by range.
     */
    private void drawIndicator(Canvas canvas, KLineIndicator indicator, float top, float bottom, double min, double range) {
        if (indicator == null) return;
        int at = selectedIndex >= 0 ? selectedIndex : nodes.size() - 1;
        float slot = (float) getWidth() / nodes.size(), x = 0, row = top + paint.getTextSize() * 1.4f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ChartStyles.getTextColorTitle());
        canvas.drawText(indicator.title, x, top + paint.getTextSize(), paint);
        x += paint.measureText(indicator.title) + paint.getTextSize();
        float chartTop = top == 0 ? top : row;
        for (int k = 0; k < indicator.series.size(); k++) {
            double[] values = indicator.series.get(k);
            double value = values[at];
            String text = indicator.names.get(k) + ":" + (Double.isNaN(value) ? "--"
                    : Math.abs(value) >= 100000 ? QuoteFormatter.formatNumWithUnitKeep2Decimal(value) : Utils.reBuildNum(3, value));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(ChartStyles.getLineColor(k));
            canvas.drawText(text, x, top + paint.getTextSize(), paint);
            x += paint.measureText(text) + paint.getTextSize();
            Path path = new Path();
            boolean started = false;
            for (int i = 0; i < values.length; i++) {
                if (Double.isNaN(values[i])) continue;
                float cx = slot * i + slot / 2, y = y(values[i], min, range, chartTop, bottom);
                if (k == indicator.bars) {
                    // volume in its candle's colour, a histogram in its sign's
                    paint.setColor(WeixinOpener.getPriceTextColor(k == 0 ? nodes.get(i).mClose - nodes.get(i).mOpen : values[i]));
                    canvas.drawRect(slot * i + slot * 0.15f, Math.min(y, y(0, min, range, chartTop, bottom)),
                            slot * (i + 1) - slot * 0.15f, Math.max(y, y(0, min, range, chartTop, bottom)), paint);
                } else if (started) {
                    path.lineTo(cx, y);
                } else {
                    path.moveTo(cx, y);
                    started = true;
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
        }
    }

    private static float y(double value, double min, double range, float height) {
        return y(value, min, range, 0, height);
    }

    private static float y(double value, double min, double range, float top, float bottom) {
        return (float) (bottom - (value - min) / range * (bottom - top));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && !nodes.isEmpty()) {
            int index = (int) (event.getX() / ((float) getWidth() / nodes.size()));
            selectedIndex = Math.max(0, Math.min(nodes.size() - 1, index));
            getDrawingRect(selectArea);
            if (listener != null) {
                listener.onViewClick(this, selectArea);
                listener.onNodeSelected(selectedIndex, nodes.get(selectedIndex));
            }
            invalidate();
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
