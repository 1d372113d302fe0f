/*
 * Shows a dimmed full-screen overlay with a white card holding a title bar and a small line chart
 * of one day's prices. The host attaches it with attachToActivity, feeds a day with setDate, and
 * listens through two callbacks. The arrows shift the stored index by one and hand it to
 * dateCheckCallback without redrawing anything. dismiss detaches the overlay and then calls
 * dismissCallback. setDate overwrites the index from the data, so the host's next data sets where
 * the arrows count from.
 */
package com.fentalor.stock.module.quote.stockquote.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yx.basic.utils.DateUtil;
import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import quotemodel.TimeShareData;

/**
 * Pop-up over the stock detail screen showing one day's time share picked on the chart. The arrows
 * step to the previous or next day (the host then hands over that day's data); a tap outside the
 * card closes it.
 */
public class TimeShareView extends FrameLayout {
    private final TextView titleView;
    private final LineView lineView;
    private Function0<Unit> dismissCallback;
    private Function1<Integer, Unit> dateCheckCallback;
    /**
     * Position of the shown day; the arrows change it before the host answers, and setDate
     * replaces it.
     */
    private int index;

    public TimeShareView(Context context) {
        super(context);
        // 0x99000000 is black at about 60% opacity, dimming the screen behind the card.
        setBackgroundColor(0x99000000);
        setClickable(true);
        setOnClickListener(v -> dismiss());
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(Color.WHITE);
        // A clickable card takes taps on itself, so they don't fall through to the overlay's
        // listener and close it.
        card.setClickable(true);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView prev = arrow(context, "<", -1);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        TextView next = arrow(context, ">", 1);
        bar.addView(prev);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(next);
        card.addView(bar);
        lineView = new LineView(context);
        // 220 dp in pixels for the chart height; at density 3 this is 660 px.
        int height = (int) (220 * getResources().getDisplayMetrics().density);
        card.addView(lineView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        addView(card, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    private TextView arrow(Context context, String text, int step) {
        TextView view = new TextView(context);
        view.setText(text);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setOnClickListener(v -> {
            // Left gives -1 and right +1, with no bound on either side; the shown day only changes
            // when the host calls setDate.
            index += step;
            if (dateCheckCallback != null) dateCheckCallback.invoke(index);
        });
        return view;
    }

    public int getIndex() {
        return index;
    }

    public void setDismissCallback(Function0<Unit> callback) {
        dismissCallback = callback;
    }

    public void setDateCheckCallback(Function1<Integer, Unit> callback) {
        dateCheckCallback = callback;
    }

    /** Adds this view over the activity's content once; later calls keep it where it is. */
    public void attachToActivity(Activity activity) {
        // A view can have only one parent, so a second addView would throw; returning early keeps
        // a single overlay.
        if (getParent() != null) return;
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Shows the day; the arrows step on from its bar on the K-line (the data's x). */
    public void setDate(TimeShareData data) {
        // The data's x value is truncated to an int and becomes the base for the next arrow step.
        index = (int) data.getXMinVal();
        // A missing list is treated as empty, which puts "--" in the title and leaves the chart
        // blank.
        List<TimeSharingData> list = data.getList() == null ? Collections.emptyList() : data.getList();
        String name = data.getStock() == null ? "" : data.getStock().getName();
        String day = list.isEmpty() ? "--" : DateUtil.formatQuoteTimeToYYYYMMDD(list.get(0).getTime());
        titleView.setText(name + " " + day);
        lineView.setPoints(list);
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) parent.removeView(this);
        // The callback runs even when the view was never attached.
        if (dismissCallback != null) dismissCallback.invoke();
    }

    /** Price (solid) and average price (faint) of the day, scaled to the view. */
    private static class LineView extends View {
        private final Paint pricePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint avgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private List<TimeSharingData> points = Collections.emptyList();

        LineView(Context context) {
            super(context);
            pricePaint.setStyle(Paint.Style.STROKE);
            pricePaint.setStrokeWidth(2f);
            pricePaint.setColor(0xFF2F7BF5);
            avgPaint.setStyle(Paint.Style.STROKE);
            avgPaint.setStrokeWidth(2f);
            avgPaint.setColor(0xFFF5A623);
        }

        void setPoints(List<TimeSharingData> points) {
            this.points = points;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The x spacing divides by the point count minus one, so fewer than two points draw
            // nothing.
            if (points.size() < 2) return;
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            for (TimeSharingData p : points) {
                min = Math.min(min, Math.min(p.getPrice(), p.getAvg()));
                max = Math.max(max, Math.max(p.getPrice(), p.getAvg()));
            }
            // A flat day would divide by zero, so the range falls back to 1 and both lines sit on
            // the bottom edge.
            double range = max - min == 0 ? 1 : max - min;
            canvas.drawPath(path(true, min, range), pricePaint);
            canvas.drawPath(path(false, min, range), avgPaint);
        }

        private Path path(boolean price, double min, double range) {
            Path path = new Path();
            float w = getWidth(), h = getHeight();
            for (int i = 0; i < points.size(); i++) {
                double v = price ? points.get(i).getPrice() : points.get(i).getAvg();
                // Points spread evenly over the width; 5 points on 400 px fall at 0, 100, 200, 300
                // and 400.
                float x = w * i / (points.size() - 1);
                // Screen y grows downwards, so the value is flipped: with min 10, range 2 and h
                // 200, a value of 11 lands at y 100.
                float y = (float) (h - (v - min) / range * h);
                if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
            }
            return path;
        }
    }
}
