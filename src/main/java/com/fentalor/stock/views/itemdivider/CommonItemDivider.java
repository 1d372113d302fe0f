/*
 * Reserves a gap after each list item in getItemOffsets and, when a colour was given, paints that
 * same gap in onDraw, so both methods rely on sizeAt for each position. The gap is either the
 * single size or the per-position entry of sizes. The first item also gets startOffset before it,
 * and the last item gets endOffset after it. Orientation VERTICAL puts the gap below each item;
 * any other value puts it to the right. Without a colour there is no paint, and the gaps stay
 * empty.
 */
package com.fentalor.stock.views.itemdivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A gap after each item of a list (below in a vertical list, right in a horizontal one), filled
 * with a colour; either one size for all items or a size per item position.
 */
public class CommonItemDivider extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int size;
    /**
     * When non-null, sizes replaces size, and entry i is the gap after item i.
     */
    private final int[] sizes;
    /**
     * Null when no colour was given, and onDraw then returns at once.
     */
    private final Paint paint;
    private int startOffset;
    private int endOffset;

    public CommonItemDivider(Context context, int orientation, int size) {
        this(orientation, size, null, null);
    }

    public CommonItemDivider(Context context, int orientation, int size, int color) {
        this(orientation, size, null, color);
    }

    public CommonItemDivider(Context context, int orientation, int[] sizes, int color) {
        this(orientation, 0, sizes, color);
    }

    private CommonItemDivider(int orientation, int size, int[] sizes, Integer color) {
        this.orientation = orientation;
        this.size = size;
        this.sizes = sizes;
        if (color != null) {
            paint = new Paint();
            paint.setColor(color);
        } else {
            paint = null;
        }
    }

    /** Extra space before the first item. */
    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    /** Extra space after the last item. */
    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    private int sizeAt(int position) {
        if (sizes == null) {
            return size;
        }
        // Positions outside sizes, including NO_POSITION (-1), get no gap: with sizes {8, 4},
        // position 1 gets 4 and position 2 gets 0.
        return position >= 0 && position < sizes.length ? sizes[position] : 0;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int gap = sizeAt(position);
        int start = position == 0 ? startOffset : 0;
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // endOffset is added only to the last item's gap, but onDraw paints only sizeAt. With size
        // 10 and endOffset 20, the last item is inset by 30 and only 10 of that is coloured.
        if (adapter != null && position == adapter.getItemCount() - 1) {
            gap += endOffset;
        }
        if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, start, 0, gap);
        } else {
            outRect.set(start, 0, gap, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (paint == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int gap = sizeAt(parent.getChildAdapterPosition(child));
            if (orientation == RecyclerView.VERTICAL) {
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + gap, paint);
            } else {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + gap, child.getBottom(), paint);
            }
        }
    }
}
