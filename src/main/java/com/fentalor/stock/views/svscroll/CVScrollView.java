package com.fentalor.stock.views.svscroll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll area of a CVScrollLayout title row: it does not scroll by itself, the
 * layout moves it to the shared offset.
 */
public class CVScrollView extends HorizontalScrollView {

    public CVScrollView(Context context) {
        super(context);
    }

    public CVScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
