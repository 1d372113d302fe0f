/*
 * Fills BasePopup's recycler list with centred text rows built in code and highlights the row at
 * the selected index. The width follows the popup type and the height follows the data, so
 * setPopupType and setData come before showing. A tap records the row, redraws, reports the index
 * and item to mCallback, and dismisses the popup.
 */
package com.fentalor.stock.module.quote.view.option;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.module.quote.stockquote.views.BasePopup;

import java.util.List;

/**
 * The option analysis page's drop-down of text choices: price types (popup type 0) or overlay
 * choices (type 1, wider rows). The chosen row is highlighted and reported with its text.
 */
public class OptionPopupWindow extends BasePopup {
    private int selected;
    private int popupType;

    public OptionPopupWindow(Context context) {
        super(context);
        mRecyclerView.setAdapter(new Adapter());
    }

    public void setSelectedPosition(int position) {
        selected = position;
        if (mRecyclerView.getAdapter() != null) mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /** 0 for the price types, 1 for the overlay choices, whose rows are wider. */
    public void setPopupType(int popupType) {
        this.popupType = popupType;
        // The row width plus the bubble's shadow on both sides; at density 2, type 1 gives 320
        // pixels plus twice the shadow.
        if (mContext != null) setWidth(getItemWidth(mContext) + 2 * mBubbleLayout.getShadowSize());
    }

    @Override
    protected int getItemWidth(Context context) {
        // Rows are 160 dp for type 1 and 120 dp otherwise, converted to pixels with the screen
        // density.
        return (int) ((popupType == 1 ? 160 : 120) * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void setData(List<?> data) {
        super.setData(data);
        // The height is worked out again after the base class has taken the new data.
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
            Object item = mData.get(position);
            TextView view = (TextView) holder.itemView;
            view.setText(String.valueOf(item));
            // Layout params are set again on each bind because popupType may have changed since
            // the view was created.
            view.setLayoutParams(new RecyclerView.LayoutParams(getItemWidth(view.getContext()), getItemHeight(view.getContext())));
            view.setSelected(position == selected);
            view.setTextColor(position == selected ? 0xFF2F7BF5 : 0xFF333333);
            view.setOnClickListener(v -> {
                // The position is read from the holder when tapped, not from the one given at
                // bind; item is still the object captured at bind.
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
}
