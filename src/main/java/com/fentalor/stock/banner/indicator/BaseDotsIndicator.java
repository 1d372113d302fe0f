/*
 * Draws a row of rounded dots, one per page reported by a Pager, with the current page's dot twice
 * as wide and in the darker colour. The Pager is set from outside, either directly or by attachTo,
 * which hands this view and a ViewPager2 to ViewPager2DotsBinder. refreshDots is the only method
 * here that reads the Pager, so it must run whenever the count or the current page changes.
 */
package com.fentalor.stock.banner.indicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.yx.basic.utils.UIUtil;

import app.indicator.ViewPager2DotsBinder;

/** One dot per page of a pager, the current page's dot wider and darker. */
public class BaseDotsIndicator extends LinearLayout {

    /** What the indicator reads from the pager it follows. */
    public interface Pager {
        int getCount();

        int getCurrentItem();
    }

    private Pager pager;

    public BaseDotsIndicator(Context context) {
        this(context, null);
    }

    public BaseDotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setPager(Pager pager) {
        this.pager = pager;
    }

    public Pager getPager() {
        return pager;
    }

    /** Follows the pages of a ViewPager2 whose adapter is already set. */
    public void attachTo(ViewPager2 viewPager2) {
        new ViewPager2DotsBinder().attach(this, viewPager2);
    }

    public void refreshDots() {
        // Without a pager there are no dots, and a current index of -1 matches no dot.
        int count = pager == null ? 0 : pager.getCount();
        int current = pager == null ? -1 : pager.getCurrentItem();
        while (getChildCount() > count) removeViewAt(getChildCount() - 1);
        while (getChildCount() < count) addView(new View(getContext()));
        // Dots are 6dp high, with 3dp margins on each side; the selected dot is 12dp wide. With 3
        // pages and the second current, the widths are 6, 12 and 6.
        int size = UIUtil.dip2px(6f);
        for (int i = 0; i < count; i++) {
            boolean selected = i == current;
            LayoutParams lp = new LayoutParams(selected ? size * 2 : size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            View dot = getChildAt(i);
            dot.setLayoutParams(lp);
            // Each pass gives every dot a new drawable, so dots kept from an earlier count also
            // get the right colour; a radius of half the height rounds the ends fully.
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(size / 2f);
            bg.setColor(selected ? Color.parseColor("#2F6FED") : Color.parseColor("#C8CCD4"));
            dot.setBackground(bg);
        }
    }
}
