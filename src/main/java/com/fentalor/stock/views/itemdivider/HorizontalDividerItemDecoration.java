/*
 * Reserves a strip of size pixels under every row except the last in getItemOffsets, then paints a
 * line into exactly those strips in onDraw. Both methods use the same position test, so the line
 * never lands outside reserved space. The Builder collects colour, size and margins, and build
 * copies them into the final fields. Later changes to the Builder therefore do not reach a
 * decoration that is already built.
 */
package com.fentalor.stock.views.itemdivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.utils.ResourceUtil;

/** A line under every row but the last of a vertical list, with left and right margins. */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int size;
    private final int marginLeft;
    private final int marginRight;

    private HorizontalDividerItemDecoration(Builder builder) {
        paint.setColor(builder.color);
        size = builder.size;
        marginLeft = builder.marginLeft;
        marginRight = builder.marginRight;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With no adapter, count is 0 and no row qualifies, so no strip is reserved.
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // With 3 items, positions 0 and 1 get size below them, while position 2 (the last) and
        // NO_POSITION (-1) get 0.
        outRect.set(0, 0, 0, position >= 0 && position < count - 1 ? size : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // This is the same rule as getItemOffsets, so lines are drawn only under rows that had
            // space reserved.
            if (position < 0 || position >= count - 1) {
                continue;
            }
            int top = child.getBottom();
            // The line spans the parent's inner width less the margins, not the child's own left
            // and right edges.
            c.drawRect(parent.getPaddingLeft() + marginLeft, top, parent.getWidth() - parent.getPaddingRight() - marginRight, top + size, paint);
        }
    }

    public static class Builder {
        private final Context context;
        /**
         * The defaults are a fixed light colour and a 1 px line when color or size is never
         * called.
         */
        private int color = 0xFFE5E5E5;
        private int size = 1;
        private int marginLeft;
        private int marginRight;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder colorResId(int colorRes) {
            // The resource id is turned into a colour value through ResourceUtil with the
            // builder's context.
            return color(ResourceUtil.getColor(context, colorRes));
        }

        public Builder setColorRes(int colorRes) {
            // This is an alias of colorResId.
            return colorResId(colorRes);
        }

        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public Builder setWidth(int size) {
            // This is an alias of size; the value is the line's thickness in pixels.
            return size(size);
        }

        public Builder sizeResId(int dimenRes) {
            // getDimensionPixelSize converts the dimension resource to whole pixels for the
            // current display.
            return size(context.getResources().getDimensionPixelSize(dimenRes));
        }

        public Builder margin(int margin) {
            return margin(margin, margin);
        }

        public Builder margin(int left, int right) {
            this.marginLeft = left;
            this.marginRight = right;
            return this;
        }

        public Builder setPadding(int left, int right) {
            // This is an alias of margin(left, right).
            return margin(left, right);
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
