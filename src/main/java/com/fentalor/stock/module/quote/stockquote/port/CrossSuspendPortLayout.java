package com.fentalor.stock.module.quote.stockquote.port;

import android.content.Context;
import android.util.AttributeSet;

import com.fentalor.stock.module.quote.stockquote.land.CrossSuspendLandLayout;

/** The portrait page's crosshair bar: the same items as the landscape one, over the portrait chart. */
public class CrossSuspendPortLayout extends CrossSuspendLandLayout {
    public CrossSuspendPortLayout(Context context) {
        super(context);
    }

    public CrossSuspendPortLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
