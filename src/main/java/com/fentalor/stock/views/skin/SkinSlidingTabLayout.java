/*
 * Keeps a tab strip in step with the day/night skin: it records the skin mode when built and, on
 * each attach to a window, rebuilds its tabs if the mode has changed since.
 */
package com.fentalor.stock.views.skin;

import android.content.Context;
import android.util.AttributeSet;

import com.flyco.tablayout.SlidingTabLayout;
import com.yx.basic.utils.SkinUtil;

/** A sliding tab strip that rebuilds its tabs when the day/night skin changes. */
public class SkinSlidingTabLayout extends SlidingTabLayout {
    private boolean nightMode = SkinUtil.isSkinNightMode();

    public SkinSlidingTabLayout(Context context) {
        super(context);
    }

    public SkinSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        boolean night = SkinUtil.isSkinNightMode();
        // With no tabs the stored mode stays as it was, so the same check runs again on the next
        // attach.
        if (night != nightMode && getTabCount() > 0) {
            nightMode = night;
            notifyDataSetChanged();
        }
    }
}
