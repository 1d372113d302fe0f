package com.fentalor.stock.module.quote.market.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yx.basic.utils.UIUtil;

import java.util.List;

/**
 * Spacing of the market pages' grid: full-width rows are left as they are; the one-span cards
 * between them (the hot panels, three to a row) get an even gap around them. The list is the
 * page's own display list, read live.
 */
public class MarketDecoration extends RecyclerView.ItemDecoration {
    private final List<?> items;
    private final int gap = UIUtil.dip2px(4);

    public MarketDecoration(List<?> items) {
        this.items = items;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || position >= items.size() || !(parent.getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.SpanSizeLookup lookup = manager.getSpanSizeLookup();
        int spanCount = manager.getSpanCount();
        if (lookup.getSpanSize(position) >= spanCount) {
            return;
        }
        int column = lookup.getSpanIndex(position, spanCount);
        outRect.left = gap * (spanCount - column) / spanCount;
        outRect.right = gap * (column + 1) / spanCount;
        outRect.bottom = gap;
    }
}
