package stickyheaders;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/** Reads the margins of a view into a rect (all 0 without margin layout params). */
public class HeaderMeasurer {
    public void measure(Rect margins, View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) params;
            margins.set(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
        } else {
            margins.set(0, 0, 0, 0);
        }
    }
}
