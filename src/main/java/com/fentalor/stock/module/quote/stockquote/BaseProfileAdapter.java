/*
 * Adapter base that limits the visible rows to collapsedCount (3) while in collapsed display mode
 * and shows the full list in any other mode. setDisplayMode only stores the mode, so the caller
 * has to refresh the list for a change to show.
 */
package com.fentalor.stock.module.quote.stockquote;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.views.adapter.SimpleRecyclerAdapter;

import java.util.List;

public abstract class BaseProfileAdapter<VH extends RecyclerView.ViewHolder, T> extends SimpleRecyclerAdapter<VH, T> {

    /**
     * Display the first items when the view is collapsed
     *
     */
    public static final int DISPLAY_MODE_COLLAPSED = 1;

    private int displayMode = DISPLAY_MODE_COLLAPSED;

    /**
     * The max count when in collapsed mode
     * <p>
     * Default value is 3
     */
    private int collapsedCount = 3;

    public BaseProfileAdapter(Context context) {
        super(context);
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Final so subclasses cannot bypass the cap. For example, 5 items in collapsed mode give 3
     * rows and 5 rows in any other mode, while 2 items always give the super count.
     */
    @Override
    public final int getItemCount() {
        List<T> dataList = mDataList;
        if (dataList != null && dataList.size() > collapsedCount) {
            if (displayMode == DISPLAY_MODE_COLLAPSED) {
                return collapsedCount;
            }
            return mDataList.size();
        }
        return super.getItemCount();
    }
}
