/*
 * Keeps its own list of pager items and leaves the page views to subclasses: onCreateViewHolder
 * wraps whatever binding createBinding inflates in a BindingViewHolder, and getItemCount follows
 * the list, so one page exists per item.
 */
package com.fentalor.stock.banner.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.yx.basic.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/** Pages of a ViewPager2, each bound through a view binding that the subclass creates. */
public abstract class BasePager2Adapter<T, VB extends ViewBinding> extends RecyclerView.Adapter<BindingViewHolder<VB>> {
    private final List<T> dataList = new ArrayList<>();

    @NonNull
    public abstract VB createBinding(@NonNull ViewGroup parent);

    /**
     * This is the adapter's own list, not a copy; edits to it show only after a notify call.
     */
    public List<T> getDataList() {
        return dataList;
    }

    /**
     * The items are copied in, so later edits to the caller's list don't reach the pager; null
     * leaves it empty, and every page is then redrawn.
     */
    public void setDataList(List<T> list) {
        dataList.clear();
        if (list != null) dataList.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BindingViewHolder<VB> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BindingViewHolder<>(createBinding(parent));
    }

    /** A string of the app's resources, for page texts. */
    protected String getString(@StringRes int resId) {
        return BaseApplication.get().getString(resId);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
