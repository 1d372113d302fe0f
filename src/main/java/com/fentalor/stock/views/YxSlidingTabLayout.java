/*
 * Subclasses the flyco SlidingTabLayout, adding only the two standard view constructors used for
 * code and layout inflation.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.util.AttributeSet;

import com.flyco.tablayout.SlidingTabLayout;

/** The app's sliding tab strip over a ViewPager. */
public class YxSlidingTabLayout extends SlidingTabLayout {

    public YxSlidingTabLayout(Context context) {
        super(context);
    }

    public YxSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
