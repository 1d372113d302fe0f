package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.yx.basic.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rise and fall distribution of a market: one bar per change band, from the biggest rise to the
 * biggest fall, its height the band's stock count relative to the largest band. Bars of the first
 * half are drawn in the rise colour, the middle one (flat) in grey, the rest in the fall colour.
 */
public class MarketOverviewView extends View {
    private static final int RISE = Color.parseColor("#E84545");
    private static final int FLAT = Color.parseColor("#9A9A9A");
    private static final int FALL = Color.parseColor("#2AA876");

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Number> counts = new ArrayList<>();

    public MarketOverviewView(Context context) {
        this(context, null);
    }

    public MarketOverviewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(UIUtil.sp2px(10));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(FLAT);
    }

    public void updateData(List<? extends Number> data) {
        counts.clear();
        if (data != null) {
            counts.addAll(data);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = counts.size();
        if (n == 0) {
            return;
        }
        double max = 1;
        for (Number c : counts) {
            max = Math.max(max, c == null ? 0 : c.doubleValue());
        }
        float textHeight = textPaint.getTextSize() + UIUtil.dip2px(2);
        float slot = (float) getWidth() / n;
        float barWidth = slot * 0.6f;
        float chartHeight = getHeight() - textHeight * 2;
        for (int i = 0; i < n; i++) {
            double value = counts.get(i) == null ? 0 : counts.get(i).doubleValue();
            barPaint.setColor(i * 2 + 1 == n ? FLAT : i * 2 < n ? RISE : FALL);
            float cx = slot * i + slot / 2;
            float top = textHeight + chartHeight * (float) (1 - value / max);
            canvas.drawRect(cx - barWidth / 2, top, cx + barWidth / 2, textHeight + chartHeight, barPaint);
            canvas.drawText(String.valueOf((long) value), cx, top - UIUtil.dip2px(2), textPaint);
        }
    }
}
