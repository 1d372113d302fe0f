/*
 * Draws its letters evenly spaced down its full height and maps a touch's y to the letter row
 * under it. setLetters copies the list and redraws. Each touch or move reports the letter, its
 * index and that row's top in the bar's own pixels; lifting or cancelling reports a null letter.
 */
package com.fentalor.stock.module.quote.monitor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.yx.basic.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/** A column of index letters; touching or dragging over it reports the letter under the finger. */
public class LetterSideBar extends View {

    public interface OnLetterTouchListener {
        /** letter is null when the touch ends. */
        void onLetterTouched(String letter, int index, float top);
    }

    private final List<String> letters = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterTouchListener listener;

    public LetterSideBar(Context context) {
        this(context, null);
    }

    public LetterSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(UIUtil.dip2px(11));
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLetters(List<String> letters) {
        this.letters.clear();
        if (letters != null) {
            this.letters.addAll(letters);
        }
        invalidate();
    }

    public void setOnLetterTouchListener(OnLetterTouchListener listener) {
        this.listener = listener;
    }

    /**
     * Each letter gets an equal share of the height, e.g. 360px over 24 letters gives 15px rows.
     */
    private float itemHeight() {
        return letters.isEmpty() ? 0 : (float) getHeight() / letters.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = itemHeight();
        for (int i = 0; i < letters.size(); i++) {
            // Centres the text vertically in its row: the baseline sits half of ascent plus
            // descent below the row's middle.
            canvas.drawText(letters.get(i), getWidth() / 2f, h * i + h / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without letters or a listener, touches fall to the default View handling, so the row
        // height below is never 0.
        if (letters.isEmpty() || listener == null) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            listener.onLetterTouched(null, -1, 0);
            return true;
        }
        float h = itemHeight();
        // Clamped, so dragging above or below the bar reports the first or last letter; e.g. y=100
        // with 15px rows gives index 6 and top 90.
        int index = Math.max(0, Math.min(letters.size() - 1, (int) (event.getY() / h)));
        listener.onLetterTouched(letters.get(index), index, index * h);
        return true;
    }
}
