/*
 * Shows the popup's gear values as fixed-size rows and highlights the row equal to the selected
 * value. A tap stores the tapped gear, redraws the rows, closes the popup and then passes the row
 * position and gear to the listener. The selection is one field, changed both by taps and by
 * setSelectValue.
 */
package com.fentalor.stock.module.quote.view.deep;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.databinding.LayoutDeepSetBinding;
import com.fentalor.stock.module.quote.stockquote.views.BasePopup;
import com.yx.basic.utils.UIUtil;

/** Picks how many order book rows (gears) are shown; the current gear is marked selected. */
public class GearPopupWindow extends BasePopup {
    private int selected;

    public GearPopupWindow(Context context, int selected, OnItemSelectListener<Integer> listener) {
        super(context, listener);
        this.selected = selected;
        // Only the decoration at index 0 is removed; any others stay on the list.
        if (mRecyclerView.getItemDecorationCount() > 0) mRecyclerView.removeItemDecorationAt(0);
        mRecyclerView.setAdapter(new GearAdapter());
    }

    /** Marks the gear now shown as selected. */
    public void setSelectValue(int value) {
        selected = value;
        // Rebinds every row so the old highlight clears and the new one shows.
        if (mRecyclerView.getAdapter() != null) mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected int getItemHeight(Context context) {
        return UIUtil.dip2px(28f);
    }

    @Override
    protected int getItemWidth(Context context) {
        return UIUtil.dip2px(64f);
    }

    private class GearAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutDeepSetBinding binding = LayoutDeepSetBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            // Gives each row's text the 64 by 28 dp box from the size overrides, in place of the
            // layout's own size.
            binding.tvItem.setLayoutParams(new FrameLayout.LayoutParams(getItemWidth(parent.getContext()), getItemHeight(parent.getContext())));
            // A bare holder is enough, because onBindViewHolder binds again from itemView.
            return new RecyclerView.ViewHolder(binding.getRoot()) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            LayoutDeepSetBinding binding = LayoutDeepSetBinding.bind(holder.itemView);
            // The cast requires mData to hold Integer gears.
            Integer gear = (Integer) mData.get(position);
            binding.tvItem.setText(String.valueOf(gear));
            // Unboxes and compares: with gears 5, 10, 20 and selected 10, only the second row is
            // highlighted.
            binding.tvItem.setSelected(gear == selected);
            binding.tvItem.setOnClickListener(v -> {
                // Reads the position at click time, so later inserts or moves are reflected.
                int clickedPosition = holder.getBindingAdapterPosition();
                selected = gear;
                notifyDataSetChanged();
                // The popup is closed before the listener runs.
                dismiss();
                if (mCallback != null) mCallback.onItemSelect(clickedPosition, gear);
            });
        }

        @Override
        public int getItemCount() {
            // A null list shows no rows.
            return mData == null ? 0 : mData.size();
        }
    }
}
