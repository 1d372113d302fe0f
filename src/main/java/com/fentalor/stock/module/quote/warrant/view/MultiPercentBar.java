package com.fentalor.stock.module.quote.warrant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar split into coloured parts by share: rise, flat and fall by default. A market
 * bean that implements Segments gives the shares; any other bean shows an even grey bar.
 */
public class MultiPercentBar extends View {

    /** The shares of the parts, left to right; they need not add up to one. */
    public interface Segments {
        float[] percents();
    }

    private static final int[] COLORS = {Color.parseColor("#E94359"), Color.parseColor("#B0B4BC"), Color.parseColor("#2DB77D")};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[] percents = new float[0];

    public MultiPercentBar(Context context) {
        this(context, null);
    }

    public MultiPercentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A market bean; only one that implements Segments has shares to show. */
    public void setData(Object bean) {
        percents = bean instanceof Segments ? ((Segments) bean).percents() : new float[0];
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = 0;
        for (float p : percents) {
            total += Math.max(0, p);
        }
        if (total <= 0) {
            paint.setColor(COLORS[1]);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            return;
        }
        float x = 0;
        for (int i = 0; i < percents.length; i++) {
            float w = getWidth() * Math.max(0, percents[i]) / total;
            paint.setColor(COLORS[i % COLORS.length]);
            canvas.drawRect(x, 0, x + w, getHeight(), paint);
            x += w;
        }
    }
}
