package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Tab pager of the stock detail page. Paging by swipe can be switched off (setScroll); with swipe
 * back enabled, a swipe to the right on the first page is left to the screen (back gesture) instead
 * of being taken by the pager.
 */
public class StockDetailViewPager extends ViewPager {
    private boolean scroll = true;
    private boolean swipeBackEnabled;
    private float downX;

    public StockDetailViewPager(Context context) {
        super(context);
    }

    public StockDetailViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }

    public void setSwipeBackEnabled(boolean enabled) {
        swipeBackEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scroll) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (swipeBackEnabled && getCurrentItem() == 0 && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && ev.getX() > downX) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scroll && super.onTouchEvent(ev);
    }
}
