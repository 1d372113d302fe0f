/*
 * Clips the image's drawing to a circle or a rounded rectangle, rebuilding the clip path on each
 * draw from the current size.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.yx.basic.utils.UIUtil;

/** An image clipped to a circle, or to rounded corners when not a circle. */
public class YLCircleImageView extends AppCompatImageView {
    private final Path clip = new Path();
    private boolean circle;
    /**
     * Corner radius in pixels, from dip2px(4f) unless set; it is ignored in circle mode.
     */
    private float radius = UIUtil.dip2px(4f);

    public YLCircleImageView(Context context) {
        super(context);
    }

    public YLCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        clip.reset();
        if (circle) {
            // The diameter is the smaller side, so a 200x100 view gets a 100px circle centred at
            // (100, 50).
            clip.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
        } else {
            clip.addRoundRect(0, 0, w, h, radius, radius, Path.Direction.CW);
        }
        // Save and restore confine the clip to the image drawing alone.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
