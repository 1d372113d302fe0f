package com.fentalor.stock.views.hvscroll;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapter of a list whose rows scroll horizontally together: each row's view scrollViewId is
 * kept at the list's horizontal offset. createViewHolder, createItemViewHolder, createHolder and
 * onCreateItemHolder are one holder-making step under the names subclasses override.
 */
public class HVSRecyclerAdapter<T> extends RecyclerView.Adapter<HVSRecyclerViewHolder> {
    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> dataList;
    /** The same context and list under the names some subclasses read. */
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> mDataList;
    protected int layoutId;
    protected int scrollViewId;
    protected int scrollX;
    protected ItemClickListener itemClickListener;
    private RecyclerView recyclerView;
    private View header;

    public HVSRecyclerAdapter(Context context, List<T> dataList, int layoutId, int scrollViewId) {
        this.context = context;
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.mInflater = inflater;
        this.dataList = dataList;
        this.mDataList = dataList;
        this.layoutId = layoutId;
        this.scrollViewId = scrollViewId;
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
        this.mDataList = dataList;
        notifyDataSetChanged();
    }

    public List<T> getDataList() {
        return dataList;
    }

    /** The list under the name Kotlin subclasses read as datas. */
    public List<T> getDatas() {
        return dataList;
    }

    /** The item at position, or null outside the list. */
    public T getItem(int position) {
        if (dataList == null || position < 0 || position >= dataList.size()) {
            return null;
        }
        return dataList.get(position);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener listener) {
        setOnItemClickListener(listener);
    }

    protected HVSRecyclerViewHolder createViewHolder(View itemView, int viewType) {
        return createItemViewHolder(itemView, viewType);
    }

    protected HVSRecyclerViewHolder createItemViewHolder(View itemView, int viewType) {
        return createHolder(itemView, viewType);
    }

    protected HVSRecyclerViewHolder createHolder(View itemView, int viewType) {
        return onCreateItemHolder(itemView, viewType);
    }

    protected HVSRecyclerViewHolder onCreateItemHolder(View itemView, int viewType) {
        return new HVSRecyclerViewHolder(itemView);
    }

    @NonNull
    @Override
    public HVSRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(layoutId, parent, false);
        return createViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull HVSRecyclerViewHolder holder, int position) {
        // Without a listener the row keeps any click its holder set itself.
        if (itemClickListener != null) {
            holder.setItemClickListener(itemClickListener);
        }
        holder.bind(position, getItem(position));
        applyScroll(holder);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    private void applyScroll(HVSRecyclerViewHolder holder) {
        View scrollView = holder.itemView.findViewById(scrollViewId);
        if (scrollView != null) {
            scrollView.scrollTo(scrollX, 0);
        }
    }

    public int getScrollX() {
        return scrollX;
    }

    /** Keeps a sideways-scrolling column header at the rows' offset, and the rows at the header's when it is scrolled. */
    public void linkHeader(View header) {
        this.header = header;
        header.setOnScrollChangeListener((v, x, y, oldX, oldY) -> scrollTo(x));
    }

    /** Moves every shown row (and rows bound later) and the linked header to the horizontal offset x. */
    public void scrollTo(int x) {
        scrollX = Math.max(0, x);
        if (header != null) {
            header.scrollTo(scrollX, 0);
            scrollX = header.getScrollX();
        }
        if (recyclerView == null) {
            return;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (holder instanceof HVSRecyclerViewHolder) {
                applyScroll((HVSRecyclerViewHolder) holder);
                View scrollView = holder.itemView.findViewById(scrollViewId);
                if (scrollView != null) {
                    scrollX = Math.min(scrollX, scrollView.getScrollX());
                }
            }
        }
    }
}
