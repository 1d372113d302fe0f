/*
 * Wraps a list and forwards RecyclerView's create and bind calls to the subclass's onCreateView
 * and onBindView. The constructor and setDataList keep the list non-null; setDataList swaps the
 * whole list, and addDataList appends and reports only the new range.
 */
package com.fentalor.stock.views.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list: subclasses create the row (onCreateView, by view type if
 * they need more than one) and bind it (onBindView).
 */
public abstract class SimpleRecyclerAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {
    protected final Context mContext;
    /**
     * The caller's list is kept, not copied, so the caller's own edits show up here and need a
     * notify call.
     */
    protected List<T> mDataList;
    /**
     * This class only stores the listener; subclasses decide when to call it.
     */
    protected OnItemClickListener<T> mClickListener;

    /** Told which row (position and item) was tapped. */
    public interface OnItemClickListener<T> {
        void onItemClick(int position, T item);
    }

    public SimpleRecyclerAdapter(Context context) {
        this(context, null);
    }

    public SimpleRecyclerAdapter(Context context, List<T> dataList) {
        this.mContext = context;
        this.mDataList = dataList != null ? dataList : new ArrayList<>();
    }

    protected abstract VH onCreateView(ViewGroup parent);

    protected abstract void onBindView(VH holder, int position);

    /**
     * Ignores viewType by default; override it to build different rows per type.
     */
    protected VH onCreateView(ViewGroup parent, int viewType) {
        return onCreateView(parent);
    }

    public void setDataList(List<T> dataList) {
        mDataList = dataList != null ? dataList : new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Example: 10 items plus 5 new reports 5 inserted at position 10. Null or empty input adds
     * nothing and sends no notification. New items go into the current list object.
     */
    public void addDataList(List<T> dataList) {
        if (dataList != null && !dataList.isEmpty()) {
            int start = mDataList.size();
            mDataList.addAll(dataList);
            notifyItemRangeInserted(start, dataList.size());
        }
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mClickListener = listener;
    }

    public List<T> getDataList() {
        return mDataList;
    }

    /** The item at position, or null outside the list. */
    public T getItemPosition(int position) {
        return position >= 0 && position < mDataList.size() ? mDataList.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        onBindView(holder, position);
    }
}
