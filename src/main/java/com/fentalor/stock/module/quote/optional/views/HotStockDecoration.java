package com.fentalor.stock.module.quote.optional.views;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.module.quote.api.bean.TitleItem;

import com.yx.basic.utils.UIUtil;

import java.util.List;

/**
 * Spacing of the hot-stock picker: section titles span the row and get no inset; stock and
 * strategy cells are spaced 6 dp apart and the first column 16 dp from the left edge.
 */
public class HotStockDecoration extends RecyclerView.ItemDecoration {

    private final List<?> items;
    private final int gap = UIUtil.dip2px(6f);
    private final int edge = UIUtil.dip2px(16f);

    public HotStockDecoration(List<?> items) {
        this.items = items;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0 || position >= items.size() || items.get(position) instanceof TitleItem) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        outRect.set(gap, gap, gap, gap);
        if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams
                && ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex() == 0) {
            outRect.left = edge;
        }
    }
}
