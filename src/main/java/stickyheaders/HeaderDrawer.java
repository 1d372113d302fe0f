/*
 * Paints an already measured header onto the list's canvas at a rect computed by HeaderPolicy. The
 * canvas is saved before and restored after the clip and translation, so neither affects later
 * drawing.
 */
package stickyheaders;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.utils.StickyOrientationHelper;

/** Draws a header view at its bounds, clipped to the list's padding when the list clips to it. */
public class HeaderDrawer {
    private final StickyOrientationHelper orientationHelper;

    public HeaderDrawer(StickyOrientationHelper orientationHelper) {
        this.orientationHelper = orientationHelper;
    }

    public void drawHeader(RecyclerView parent, Canvas canvas, View header, Rect bounds) {
        canvas.save();
        // When the list clips to its padding, the header is cut at the padded area so a pinned
        // header does not paint over the padding.
        if (parent.getClipToPadding()) {
            canvas.clipRect(parent.getPaddingLeft(), parent.getPaddingTop(),
                    parent.getWidth() - parent.getPaddingRight(), parent.getHeight() - parent.getPaddingBottom());
        }
        // The header was laid out at 0,0, so moving the canvas to the bounds' corner places it
        // there.
        canvas.translate(bounds.left, bounds.top);
        header.draw(canvas);
        canvas.restore();
    }
}
