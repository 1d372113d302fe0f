/*
 * Lets a handle view move the direct child of this frame that contains it. registerDragAction
 * installs a touch listener on the handle, and childOf walks up from the handle to find that
 * child. Each move adds the change in the finger's raw position to the child's translation,
 * clamped so the child stays inside the frame, with mLastX and mLastY holding the position between
 * events.
 */
package com.zaldavex.draw.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

/** A frame in which a child can be dragged around by a handle view inside it, kept within bounds. */
public class DragViewGroup extends FrameLayout {
    private float mLastX;
    private float mLastY;

    public DragViewGroup(Context context) {
        super(context);
    }

    public DragViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Dragging the handle moves the child of this group that holds it. */
    @SuppressLint("ClickableViewAccessibility")
    public void registerDragAction(View handle) {
        if (handle == null) return;
        handle.setOnTouchListener((v, event) -> {
            View child = childOf(v);
            // A handle that is not inside this group leaves the event unhandled.
            if (child == null) return false;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used because moving the child also moves the
                    // handle, so view-local positions would shift under the finger.
                    mLastX = event.getRawX();
                    mLastY = event.getRawY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - mLastX;
                    float dy = event.getRawY() - mLastY;
                    mLastX = event.getRawX();
                    mLastY = event.getRawY();
                    // A translation from -left to width-right keeps the child between the frame's
                    // edges; for example, left 10, right 110 and width 300 allow -10 to 190.
                    child.setTranslationX(clamp(child.getTranslationX() + dx, -child.getLeft(), getWidth() - child.getRight()));
                    child.setTranslationY(clamp(child.getTranslationY() + dy, -child.getTop(), getHeight() - child.getBottom()));
                    return true;
                default:
                    return true;
            }
        });
    }

    private View childOf(View view) {
        View current = view;
        ViewParent parent = current.getParent();
        while (parent instanceof View && parent != this) {
            current = (View) parent;
            parent = current.getParent();
        }
        // Null when the walk leaves the view tree without reaching this group.
        return parent == this ? current : null;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
