package com.fentalor.stock.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.fentalor.stock.utils.StockUtils2;

/**
 * An order-book cell that flashes when its size changes: the background lights up in the rise
 * colour for a positive change and the fall colour for a negative one, then fades out.
 */
public class ChangeAnimLayout extends LinearLayout {
    private static final long DURATION = 500L;
    private ValueAnimator animator;

    public ChangeAnimLayout(Context context) {
        super(context);
    }

    public ChangeAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Flashes for a change of delta since the last value; 0 leaves the cell as it is. */
    public void start(double delta) {
        if (delta == 0.0) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        int color = StockUtils2.getPriceTextColor(delta);
        animator = ValueAnimator.ofInt(0x40, 0);
        animator.setDuration(DURATION);
        animator.addUpdateListener(a -> setBackgroundColor(Color.argb((Integer) a.getAnimatedValue(),
                Color.red(color), Color.green(color), Color.blue(color))));
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
