/*
 * Computes the insets of each cell from its adapter position alone, treating the grid as a
 * sequence of lines of spans cells. Each line is a row in a vertical list and a column in a
 * horizontal one. Gaps inside a line are split so that every cell gives up the same total space.
 * Gaps between lines go before every line but the first. With includeEdge, the outer sides get
 * edgeSpace instead.
 */
package com.fentalor.stock.views.itemdivider;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a list or grid: horizontalSpace between columns, verticalSpace
 * between rows, and edgeSpace around the outside when includeEdge. orientation is the list's
 * (RecyclerView.VERTICAL = 1).
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int horizontalSpace;
    private final int verticalSpace;
    private final int edgeSpace;
    private final boolean includeEdge;
    private final int orientation;

    public SpaceItemDecoration(int horizontalSpace, int verticalSpace, int edgeSpace, boolean includeEdge, int orientation) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
        this.edgeSpace = edgeSpace;
        this.includeEdge = includeEdge;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views being removed have no position, and their offsets are left untouched.
        if (position == RecyclerView.NO_POSITION) return;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // Any layout manager other than a GridLayoutManager counts as one span. The column is then
        // always 0, and the line is the position.
        int spans = lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
        int count = state.getItemCount();
        int column = position % spans;
        int line = position / spans;
        // Rounds up: 7 items in 3 spans give 3 lines.
        int lines = (count + spans - 1) / spans;
        // across: the gap shared between cells of one line; along: the gap between lines
        int across = orientation == RecyclerView.VERTICAL ? horizontalSpace : verticalSpace;
        int along = orientation == RecyclerView.VERTICAL ? verticalSpace : horizontalSpace;
        int start = column * across / spans;
        // With 3 spans and across 30, columns 0, 1 and 2 get start/end of 0/20, 10/10 and 20/0.
        // Each cell loses 20 in total, and neighbouring cells add up to a 30 gap.
        int end = across - (column + 1) * across / spans;
        // The first line gets edgeSpace before it only with includeEdge; every later line gets the
        // between-lines gap.
        int before = line > 0 ? along : (includeEdge ? edgeSpace : 0);
        int after = line == lines - 1 && includeEdge ? edgeSpace : 0;
        if (includeEdge) {
            // Outer columns replace their share with edgeSpace. A single-span list gets edgeSpace
            // on both sides.
            if (column == 0) start = edgeSpace;
            if (column == spans - 1) end = edgeSpace;
        }
        if (orientation == RecyclerView.VERTICAL) {
            outRect.set(start, before, end, after);
        } else {
            // For a horizontal list the axes swap: lines run left to right and cells within a line
            // stack vertically.
            outRect.set(before, start, after, end);
        }
    }
}
