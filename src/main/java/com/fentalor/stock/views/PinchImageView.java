/*
 * Shows a drawable through a matrix built from two parts: base fits the image into the view, user
 * holds the pinch zoom and drag, and draw is their product set on the view. Gesture callbacks
 * change user and then call apply, which also corrects user so the image stays centred or keeps
 * covering the view. A new drawable clears user, while a size change refits base and keeps user.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image fitted to the view that can be zoomed with two fingers (1x to 4x), dragged while
 * zoomed, and reset or zoomed to 2x with a double tap.
 */
public class PinchImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;
    private final Matrix base = new Matrix();
    private final Matrix user = new Matrix();
    private final Matrix draw = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Clamps the step so the zoom stays within 1x to 4x: at 3x a step of 1.5 becomes
                // 4/3, landing on 4x.
                float factor = Math.max(1f / scale(), Math.min(MAX_SCALE / scale(), d.getScaleFactor()));
                user.postScale(factor, factor, d.getFocusX(), d.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Dragging works only while zoomed; at fit scale the scroll goes unclaimed.
                if (scale() <= 1f) return false;
                user.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles the zoom: a zoomed image returns to fit, and a fitted one zooms to 2x
                // around the tap point.
                if (scale() > 1f) user.reset();
                else user.postScale(2f, 2f, e.getX(), e.getY());
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Single taps wait out the double-tap timeout and then act as a view click.
                return performClick();
            }
        });
    }

    /**
     * user only ever gets equal x and y scales plus translations, so its x scale is the zoom level
     * relative to fit.
     */
    private float scale() {
        float[] v = new float[9];
        user.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (user == null) return; // called from ImageView's constructor, before the fields are set
        user.reset();
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private void fit() {
        Drawable d = getDrawable();
        base.reset();
        // With no drawable, no width yet or no intrinsic size, base stays the identity.
        if (d != null && getWidth() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    /** Keeps the zoomed image covering the view where it can, then draws with base then user. */
    private void apply() {
        Drawable d = getDrawable();
        draw.set(base);
        draw.postConcat(user);
        if (d != null) {
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            draw.mapRect(r);
            // A narrower image is centred; a wider one is moved just enough to close a gap at an
            // edge. E.g. with a view 1000 wide and the image mapped from 50 to 1550, dx is -50,
            // putting its left edge at 0.
            float dx = r.width() <= getWidth() ? getWidth() / 2f - r.centerX() : Math.min(0, -r.left) + Math.max(0, getWidth() - r.right);
            float dy = r.height() <= getHeight() ? getHeight() / 2f - r.centerY() : Math.min(0, -r.top) + Math.max(0, getHeight() - r.bottom);
            // The shift is kept in user too, so later gestures start from the corrected position.
            user.postTranslate(dx, dy);
            draw.postTranslate(dx, dy);
        }
        setImageMatrix(draw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Keeps a parent such as a pager from taking the gesture during a pinch or while zoomed.
        if (event.getPointerCount() > 1 || scale() > 1f) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Always consumes the event so that both detectors see the whole gesture.
        return true;
    }
}
