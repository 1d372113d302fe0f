/*
 * Converts density-independent pixels to raw pixels using the system display metrics; at density
 * 2.0, dipToPx(10) returns 20f.
 */
package com.zaldavex.draw;

import android.content.res.Resources;
import android.util.TypedValue;

public abstract class DimenUtils {

    public static final float dipToPx(float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, Resources.getSystem().getDisplayMetrics());
    }

    public static final float dipToPxInt(int dip) {
        return DimenUtils.dipToPx((float) dip);
    }
}
