/*
 * Sets RecyclerView spacing for a mixed list in which PickerItem entries are conditions and
 * everything else is a group header.
 */
package com.fentalor.stock.module.quote.stockpicker;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.yx.basic.utils.UIUtil;

import java.util.List;

import me.PickerItem;

/** Spacing of the condition grid: a gap around each condition, space above each group header. */
public class PickerDecoration extends RecyclerView.ItemDecoration {
    private final List<?> items;
    private final int half = UIUtil.dip2px(4f);

    public PickerDecoration(List<?> items) {
        this.items = items;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A removed or animating view reports NO_POSITION (-1), which gets no offsets.
        if (position < 0 || position >= items.size()) {
            return;
        }
        if (items.get(position) instanceof PickerItem) {
            // 4dp on each side, so two neighbouring conditions end up 8dp apart.
            outRect.set(half, half, half, half);
        } else {
            // Headers get 12dp above them, except a header at position 0, and no space below,
            // which keeps each header close to its own conditions.
            outRect.set(half, position == 0 ? 0 : half * 3, half, 0);
        }
    }
}
