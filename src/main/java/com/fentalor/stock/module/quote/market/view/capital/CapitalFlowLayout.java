/*
 * Draws each code's series as a polyline, with one shared value range across all series so the
 * lines can be compared. setData merges pages by code: an unseen code gets a new series, a known
 * code gets the page's rows put in front, and priceScale is replaced by the latest page's 10 to
 * the power priceBase. onTouchEvent turns the finger's x into a day index. onDraw uses that index
 * for the crosshair, and crossAt uses it for the values it reports. codes and series are parallel
 * lists and must stay the same length and order; clear empties both.
 */
package com.fentalor.stock.module.quote.market.view.capital;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fentalor.stock.module.quote.api.bean.CapitalFlowCross;
import com.fentalor.stock.module.quote.api.response.CapitalFlowKlineResponse;
import com.yx.basic.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Daily capital flow chart: one line per series (same days, oldest on the left). A press shows a
 * crosshair on the nearest day and reports it (null when released); scrolling the chart to its
 * left end asks for earlier days. Pages set later are older days and are put in front.
 */
public class CapitalFlowLayout extends View {
    /**
     * Colours go by series position, so a sixth series reuses the first colour.
     */
    private static final int[] COLORS = {0xFFE84545, 0xFF2F6FE0, 0xFFF5A623, 0xFF2AA876, 0xFF9B59B6};

    public interface OnCrossCallBack {
        void onCross(CapitalFlowCross cross);
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> codes = new ArrayList<>();
    private final List<List<CapitalFlowKlineResponse.Kline>> series = new ArrayList<>();
    /**
     * Used only for the reported crosshair values; drawing uses raw values, since one scale for
     * all points does not change the shape.
     */
    private double priceScale = 1;
    private Runnable loadMoreListener;
    private OnCrossCallBack crossCallBack;
    /**
     * -1 means no crosshair; onDraw draws the line only when this is 0 or more.
     */
    private int crossIndex = -1;

    public CapitalFlowLayout(Context context) {
        this(context, null);
    }

    public CapitalFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(UIUtil.dip2px(1.5f));
        crossPaint.setColor(Color.GRAY);
        setMinimumHeight(UIUtil.dip2px(200));
    }

    public void setOnLoadMoreListener(Runnable listener) {
        loadMoreListener = listener;
    }

    public void setOnCrossCallBack(OnCrossCallBack callBack) {
        crossCallBack = callBack;
    }

    public void setData(CapitalFlowKlineResponse response) {
        if (response == null || response.getCodeKlineList() == null) {
            return;
        }
        priceScale = Math.pow(10, response.getPriceBase());
        for (CapitalFlowKlineResponse.CodeKline line : response.getCodeKlineList()) {
            // The index found in codes is also the index of that code's series.
            int i = codes.indexOf(line.getCode());
            if (i < 0) {
                codes.add(line.getCode());
                series.add(new ArrayList<>());
                i = codes.size() - 1;
            }
            if (line.getKlineList() != null) {
                // Example: a first page of days 6 to 10 followed by a page of days 1 to 5 leaves
                // the series as days 1 to 10.
                series.get(i).addAll(0, line.getKlineList());
            }
        }
        invalidate();
    }

    public void clear() {
        codes.clear();
        series.clear();
        crossIndex = -1;
        invalidate();
    }

    private int dayCount() {
        int n = 0;
        for (List<CapitalFlowKlineResponse.Kline> s : series) {
            // The longest series sets the day count, so one long series decides the x spacing for
            // all of them.
            n = Math.max(n, s.size());
        }
        return n;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int n = dayCount();
        if (n == 0) {
            // Returning false with no data lets the touch go to other views.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Keeps an enclosing container from taking over the gesture while the finger moves
                // along the chart.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Example: 5 days, width 400 and x 250 give 250 / 400 * 4 = 2.5, which rounds to
                // 3; x values outside the view clamp to 0 or 4.
                crossIndex = Math.max(0, Math.min(n - 1, Math.round(event.getX() / getWidth() * (n - 1))));
                // Runs on every down or move event that lands on the first day, so one press can
                // call the listener several times.
                if (crossIndex == 0 && loadMoreListener != null) {
                    loadMoreListener.run();
                }
                if (crossCallBack != null) {
                    crossCallBack.onCross(crossAt(crossIndex));
                }
                invalidate();
                return true;
            // Up, cancel and any other action hide the crosshair and report null.
            default:
                crossIndex = -1;
                if (crossCallBack != null) {
                    crossCallBack.onCross(null);
                }
                invalidate();
                return true;
        }
    }

    private CapitalFlowCross crossAt(int index) {
        CapitalFlowCross cross = null;
        for (int i = 0; i < series.size(); i++) {
            List<CapitalFlowKlineResponse.Kline> s = series.get(i);
            // A series shorter than the index adds no value; the day is taken from the first
            // series that has one.
            if (index < s.size()) {
                if (cross == null) {
                    cross = new CapitalFlowCross(s.get(index).getDay());
                }
                // Example: priceBase 2 gives scale 100, so a raw 12345 is reported as 123.45.
                cross.getValues().put(codes.get(i), s.get(index).getValue() / priceScale);
            }
        }
        return cross;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = dayCount();
        // At least two days are needed, because the x step divides by n - 1.
        if (n < 2) {
            return;
        }
        long min = Long.MAX_VALUE;
        long max = Long.MIN_VALUE;
        for (List<CapitalFlowKlineResponse.Kline> s : series) {
            for (CapitalFlowKlineResponse.Kline k : s) {
                min = Math.min(min, k.getValue());
                max = Math.max(max, k.getValue());
            }
        }
        // Clamped to 1 so that equal values do not divide by zero; all points then sit on the
        // bottom edge.
        float range = Math.max(1, max - min);
        float step = (float) getWidth() / (n - 1);
        for (int i = 0; i < series.size(); i++) {
            List<CapitalFlowKlineResponse.Kline> s = series.get(i);
            Path path = new Path();
            for (int d = 0; d < s.size(); d++) {
                // Every series starts at x 0, so a shorter series ends before the right edge.
                float x = step * d;
                // Example: min -100, max 300, height 200 and value 100 give y = 200 - 200 / 400 *
                // 200 = 100, the middle.
                float y = getHeight() - (s.get(d).getValue() - min) / range * getHeight();
                if (d == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            linePaint.setColor(COLORS[i % COLORS.length]);
            canvas.drawPath(path, linePaint);
        }
        if (crossIndex >= 0) {
            canvas.drawLine(step * crossIndex, 0, step * crossIndex, getHeight(), crossPaint);
        }
    }
}
