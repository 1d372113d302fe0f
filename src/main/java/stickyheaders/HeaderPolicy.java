/*
 * Decides which rows begin a section and where a header is drawn. isHeaderPosition compares a
 * row's header id with its neighbour in layout order; calculateHeaderRect places a header just
 * before its row, or pins it at the start padding when sticky, and then pushByNextHeader slides a
 * pinned header back when the next section's header would overlap it. The margins rect is one
 * scratch buffer shared by every call.
 */
package stickyheaders;

import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.utils.StickyOrientationHelper;

/**
 * Where headers go: a row starting a section gets its header above it; the first visible row's
 * header sticks to the list's start edge until the next section's header pushes it away.
 */
public class HeaderPolicy {
    private final HeaderAdapter adapter;
    private final HeaderViewProvider headerViewProvider;
    private final StickyOrientationHelper orientationHelper;
    private final HeaderMeasurer headerMeasurer;
    /**
     * Scratch rect overwritten by each headerMeasurer call; its value is only meaningful right
     * after the call that filled it.
     */
    private final Rect margins = new Rect();

    public HeaderPolicy(HeaderAdapter adapter, HeaderViewProvider headerViewProvider,
                        StickyOrientationHelper orientationHelper, HeaderMeasurer headerMeasurer) {
        this.adapter = adapter;
        this.headerViewProvider = headerViewProvider;
        this.orientationHelper = orientationHelper;
        this.headerMeasurer = headerMeasurer;
    }

    /** Whether the row starts a section (reversed lists read the next row as the previous). */
    public boolean isHeaderPosition(int position, boolean reverse) {
        // Out-of-range positions, including NO_POSITION (-1), are never header rows.
        if (position < 0 || position >= adapter.getItemCount()) {
            return false;
        }
        long headerId = adapter.getHeaderId(position);
        // A negative id marks a row that has no section header.
        if (headerId < 0) {
            return false;
        }
        // In a reversed layout the row shown before this one has the next adapter position.
        int previous = position + (reverse ? 1 : -1);
        int first = reverse ? adapter.getItemCount() - 1 : 0;
        // The first row in layout order always starts a section; otherwise a change of id does,
        // e.g. ids 5, 5, 7 make positions 0 and 2 header rows.
        return position == first || previous < 0 || previous >= adapter.getItemCount()
                || adapter.getHeaderId(previous) != headerId;
    }

    /** Whether the row touches the start edge of the list, so its header sticks there. */
    public boolean isAtHeaderEdge(View child, int orientation, int position) {
        headerMeasurer.measure(margins, child);
        // Distance of the row's outer edge, margin included, from the list's edge; top 4 with a
        // top margin of 4 gives 0, which counts as touching.
        int offset = orientation == LinearLayout.VERTICAL ? child.getTop() - margins.top : child.getLeft() - margins.left;
        return offset <= 0 && adapter.getHeaderId(position) >= 0;
    }

    /**
     * Fills bounds for the header of child: a non-sticky header sits just before the child, less
     * the header's far margin; a sticky one starts at the list's start padding plus the header's
     * near margin and may then be pushed back.
     */
    public void calculateHeaderRect(Rect bounds, RecyclerView parent, View header, View child, boolean sticky) {
        boolean vertical = orientationHelper.getOrientation(parent) == LinearLayout.VERTICAL;
        headerMeasurer.measure(margins, header);
        if (vertical) {
            int left = child.getLeft() + margins.left;
            // Example: child top 300, header height 80, bottom margin 10 gives top 210 when not
            // sticky; sticky with top padding 24 and top margin 0 gives top 24.
            int top = sticky ? Math.max(parent.getPaddingTop(), 0) + margins.top
                    : child.getTop() - header.getHeight() - margins.bottom;
            bounds.set(left, top, left + header.getWidth(), top + header.getHeight());
        } else {
            int top = child.getTop() + margins.top;
            int left = sticky ? Math.max(parent.getPaddingLeft(), 0) + margins.left
                    : child.getLeft() - header.getWidth() - margins.right;
            bounds.set(left, top, left + header.getWidth(), top + header.getHeight());
        }
        if (sticky) {
            pushByNextHeader(bounds, parent, header, vertical);
        }
    }

    /**
     * Walks the visible children in child order to the first one that starts a section with a
     * different header view; if that header's near edge falls inside the pinned rect, the rect is
     * shifted so its far edge meets it.
     */
    private void pushByNextHeader(Rect bounds, RecyclerView parent, View header, boolean vertical) {
        boolean reverse = orientationHelper.isReverseLayout(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(view);
            if (position == RecyclerView.NO_POSITION || !isHeaderPosition(position, reverse)) {
                continue;
            }
            View next = headerViewProvider.getHeader(parent, position);
            // A row that maps to this same cached view is the pinned header's own section and
            // cannot push it away.
            if (next == header) {
                continue;
            }
            if (vertical) {
                int nextTop = view.getTop() - next.getHeight();
                // Example: pinned rect 0..80, next row top 130 with an 80-high header gives 50, so
                // the rect moves up by 30 to -30..50.
                if (nextTop > bounds.top && nextTop < bounds.bottom) {
                    bounds.offset(0, nextTop - bounds.bottom);
                }
            } else {
                int nextLeft = view.getLeft() - next.getWidth();
                if (nextLeft > bounds.left && nextLeft < bounds.right) {
                    bounds.offset(nextLeft - bounds.right, 0);
                }
            }
            // Stops at the first other header row found, whether or not it overlapped, so only the
            // nearest next header can push.
            return;
        }
    }
}
