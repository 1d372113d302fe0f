/*
 * Draws a tinted rectangle over the view's whole bounds while the rectangle's alpha animates from
 * 80 down to 0 over 600 ms. On each animation frame the paint colour is reset and the view
 * invalidated. onDraw then paints the rectangle unless the colour is exactly transparent. Because
 * start first calls stop, a quick run of ticks restarts the fade rather than stacking several
 * animators.
 */
package com.fentalor.stock.module.quote.stockquote.tickanddeal;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.utils.StockUtils2;

/**
 * Flashes the row area of the newest pushed tick in the colour of its side: type 1 buy, 2 sell,
 * anything else neutral. The flash fades out by itself; stop() ends it at once.
 */
public class TickAnimView extends View {
    private static final long DURATION = 600L;
    private final Paint paint = new Paint();
    private ValueAnimator animator;

    public TickAnimView(Context context) {
        super(context);
    }

    public TickAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The colour is chosen once per call and captured by the listener. A later theme change
     * therefore affects only the next flash.
     */
    public void start(int type) {
        stop();
        int color = type == 1 ? StockUtils2.getFallColor() : type == 2 ? StockUtils2.getAppPriceColor()
                : ResUtils.getColorFromTop(R.color.flat);
        // The alpha is out of 255, so the flash opens at about 31% opacity. Halfway through, the
        // value is 40, about 16%.
        animator = ValueAnimator.ofInt(80, 0);
        animator.setDuration(DURATION);
        animator.addUpdateListener(a -> {
            paint.setColor(Color.argb((int) a.getAnimatedValue(), Color.red(color), Color.green(color), Color.blue(color)));
            invalidate();
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Setting exact transparency makes onDraw skip the rectangle, so the flash ends at once
        // rather than on the next frame.
        paint.setColor(Color.TRANSPARENT);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here keeps the animator from invalidating a view that has left the window.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paint.getColor() != Color.TRANSPARENT) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }
}
