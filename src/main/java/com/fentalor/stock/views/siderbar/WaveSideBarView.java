/*
 * Divides its height into one equal band per letter and draws each letter centred in its band. A
 * touch maps the finger's y to a band, highlights that letter and reports it to the listener. The
 * letter stays highlighted until the touch ends or is cancelled.
 */
package com.fentalor.stock.views.siderbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.yx.basic.utils.UIUtil;

/** A vertical A-Z (and #) index bar; touching or sliding over it reports the letter under the finger. */
public class WaveSideBarView extends View {

    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(String letter);
    }

    /**
     * There are 27 entries, A to Z then #, and each gets one band.
     */
    private static final String[] LETTERS = "A B C D E F G H I J K L M N O P Q R S T U V W X Y Z #".split(" ");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectIndexItemListener listener;
    /**
     * -1 means no letter is highlighted.
     */
    private int selected = -1;

    public WaveSideBarView(Context context) {
        this(context, null);
    }

    public WaveSideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(UIUtil.sp2px(11));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == selected ? Color.parseColor("#2F6FED") : Color.parseColor("#8A8F99"));
            // Subtracting half of ascent plus descent centres the glyph vertically in its band.
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * i + itemHeight / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Ending the touch clears the highlight without calling the listener.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            selected = -1;
            invalidate();
            return true;
        }
        // With height 540 each of the 27 bands is 20 px; y 45 gives index 2, letter C.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Clamped, so a finger dragged above or below the bar reports the first or last letter.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        // The listener fires only when the letter changes, not on every move inside one band.
        if (index != selected) {
            selected = index;
            invalidate();
            if (listener != null) listener.onSelectIndexItem(LETTERS[index]);
        }
        return true;
    }
}
