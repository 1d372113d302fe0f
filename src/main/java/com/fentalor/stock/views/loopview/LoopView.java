/*
 * Keeps the wheel position as a single pixel offset. Item i sits in the middle row when offset
 * equals i * itemHeight, and offset is kept between 0 and the last item's offset. Drags move the
 * offset directly through the GestureDetector. Flings and settling run on the OverScroller, and
 * computeScroll copies its position back. When a touch ends with no fling running, or when a
 * scroll finishes, settle animates to the nearest whole item. That item is the selection that
 * getSelectedItem reports.
 */
package com.fentalor.stock.views.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.yx.basic.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items: drag or fling to turn it; it settles with one item in the middle row,
 * the selected item, drawn in the centre colour between two lines.
 */
public class LoopView extends View {
    /**
     * This sets the preferred height: five rows, with the selected one in the middle.
     */
    private static final int VISIBLE_ROWS = 5;
    private final List<String> items = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight = UIUtil.dip2px(40f);
    private final OverScroller scroller;
    private final GestureDetector detector;
    private int centerTextColor = 0xFF222222;
    private final int outerTextColor = 0xFFAAAAAA;
    /**
     * This is the scroll position in pixels; 0 centres the first item.
     */
    private float offset;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        textPaint.setTextSize(UIUtil.dip2px(16f));
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(UIUtil.dip2px(0.5f));
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops any fling or settle, so a touch catches the moving wheel.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dy is positive when the finger moves up, which raises offset and brings later
                // items into the middle.
                offset = clamp(offset + dy);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Velocity is negated because a downward fling (positive vy) should move toward
                // earlier items. The scroller is bounded to the valid offsets.
                scroller.fling(0, (int) offset, 0, (int) -vy, 0, 0, 0, maxOffset());
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
        invalidate();
    }

    public void setItems(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // Re-clamps offset so a shorter list cannot leave the wheel past its last item.
        offset = clamp(offset);
        invalidate();
    }

    /** Turns the wheel to position at once; a position outside the items is ignored. */
    public void setCurrentPosition(int position) {
        if (position >= 0 && position < items.size()) {
            scroller.forceFinished(true);
            offset = position * itemHeight;
            invalidate();
        }
    }

    /** The index of the item in the middle row (0 when there are no items). */
    public int getSelectedItem() {
        if (items.isEmpty()) {
            return 0;
        }
        // Rounds to the nearest item: with itemHeight 120 px, offset 170 selects 1 and offset 190
        // selects 2.
        return Math.max(0, Math.min(items.size() - 1, Math.round(offset / itemHeight)));
    }

    private int maxOffset() {
        // An empty or one-item list has a maximum offset of 0.
        return Math.max(0, (items.size() - 1) * itemHeight);
    }

    private float clamp(float value) {
        return Math.max(0, Math.min(maxOffset(), value));
    }

    private void settle() {
        int target = getSelectedItem() * itemHeight;
        // Skips a zero-length animation when the wheel already rests on an item.
        if (Math.abs(target - offset) >= 1) {
            scroller.startScroll(0, (int) offset, 0, target - (int) offset, 200);
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(itemHeight * VISIBLE_ROWS, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = detector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A running fling settles later in computeScroll once it finishes, not here.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            settle();
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // The scroller's position is clamped and truncated to whole pixels before it becomes
            // offset.
            offset = clamp(scroller.getCurrY());
            if (scroller.isFinished()) {
                settle();
            }
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        int selected = getSelectedItem();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // This is the shift from a line's centre to its text baseline, so text is centred
        // vertically on y.
        float baseline = -(fm.ascent + fm.descent) / 2;
        for (int i = 0; i < items.size(); i++) {
            float y = centerY + i * itemHeight - offset;
            // Skips items lying more than one row above or below the view.
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            textPaint.setColor(i == selected ? centerTextColor : outerTextColor);
            canvas.drawText(items.get(i), getWidth() / 2f, y + baseline, textPaint);
        }
        // These two lines bound the middle row, half an item height above and below the centre.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
    }
}
