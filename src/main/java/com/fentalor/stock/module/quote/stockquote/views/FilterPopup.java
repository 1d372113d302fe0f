/*
 * Drop-down that lists FilterItem rows with one row marked as selected. The constructor stores the
 * selected index and sets the adapter after BasePopup has built the views. setData swaps the items
 * and resizes the popup to fit all rows. Tapping a row moves the selection, rebinds every row,
 * passes the position and item to the callback, and then dismisses the popup.
 */
package com.fentalor.stock.module.quote.stockquote.views;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** A drop-down of filter choices (value and label); the chosen row is highlighted and reported. */
public class FilterPopup extends BasePopup {
    /**
     * An index into mData; a value with no matching row highlights nothing.
     */
    private int selected;

    public FilterPopup(Context context, int selected) {
        super(context);
        this.selected = selected;
        // BasePopup builds mRecyclerView only for a non-null context, so this constructor needs
        // one.
        mRecyclerView.setAdapter(new Adapter());
    }

    @Override
    public void setData(List<?> data) {
        super.setData(data);
        // Without this call the popup keeps the wrap-content height from the constructor. With
        // three rows the height is 3 × 40 dp plus the bubble's shadow and arrow.
        if (mContext != null) setHeight(getRealHeight(mContext));
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            view.setGravity(Gravity.CENTER);
            view.setLayoutParams(new ViewGroup.LayoutParams(getItemWidth(parent.getContext()), getItemHeight(parent.getContext())));
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Every element of mData must be a FilterItem, or this cast throws.
            FilterItem item = (FilterItem) mData.get(position);
            TextView view = (TextView) holder.itemView;
            view.setText(item.getLabel());
            view.setSelected(position == selected);
            view.setTextColor(position == selected ? 0xFF2F7BF5 : 0xFF333333);
            view.setOnClickListener(v -> {
                // The position is read when the tap happens rather than at binding, because rows
                // can shift after they are bound.
                selected = holder.getAdapterPosition();
                notifyDataSetChanged();
                if (mCallback != null) mCallback.onItemSelect(selected, item);
                dismiss();
            });
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }

    /** A filter choice: the value sent to the server and its label. */
    public static class FilterItem {
        private final int value;
        private final String label;

        public FilterItem(int value, String label) {
            this.value = value;
            this.label = label;
        }

        public int getValue() {
            return value;
        }

        public String getLabel() {
            return label;
        }
    }
}
