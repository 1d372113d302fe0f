package com.fentalor.stock.views.fixItemLayout;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a {@link FixItemLayout}: a fixed number of rows, refreshed in place, either whole or
 * by a payload flag.
 */
public abstract class BaseFixAdapter<T, VH extends BaseFixHolder> {
    protected final Context context;
    protected final List<T> mDataList = new ArrayList<>();
    private FixItemLayout host;

    public BaseFixAdapter(Context context) {
        this.context = context;
    }

    public abstract VH onCreateViewHolder(ViewGroup parent);

    /** payload is null for a full bind, else the flag given to notifyFlagChanged. */
    public abstract void onBindViewHolder(VH holder, int position, Object payload);

    public int getItemCount() {
        return mDataList.size();
    }

    public T getItem(int position) {
        return position >= 0 && position < mDataList.size() ? mDataList.get(position) : null;
    }

    public List<T> getItems() {
        return mDataList;
    }

    public List<T> getDataList() {
        return mDataList;
    }

    public void setDataSource(List<? extends T> data) {
        mDataList.clear();
        if (data != null) {
            mDataList.addAll(data);
        }
        notifyDataChanged();
    }

    @SuppressWarnings("unchecked")
    public void submitData(List<?> data) {
        setDataSource((List<T>) data);
    }

    public void notifyDataChanged() {
        if (host != null) {
            host.bindRows(null);
        }
    }

    public void notifyDataSetChanged() {
        notifyDataChanged();
    }

    public void notifyFlagChanged(int flag) {
        if (host != null) {
            host.bindRows(flag);
        }
    }

    void attach(FixItemLayout layout) {
        host = layout;
    }
}
