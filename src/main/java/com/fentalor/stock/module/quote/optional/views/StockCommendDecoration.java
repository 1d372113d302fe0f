/*
 * Gives every item of a RecyclerView the same offset on all four sides, converted once from dp to
 * pixels when the decoration is built.
 */
package com.fentalor.stock.module.quote.optional.views;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.yx.basic.utils.UIUtil;

/** Spacing of the recommended-stock grid: the given gap in dp around every cell. */
public class StockCommendDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public StockCommendDecoration(float spaceDp) {
        this.space = UIUtil.dip2px(spaceDp);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Neighbouring cells each add their own offset, so the gap between two cells is twice the
        // space while the list's outer edge gets it once.
        outRect.set(space, space, space, space);
    }
}
