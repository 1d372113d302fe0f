package com.fentalor.stock.module.quote.stockquote.views;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Drop-down of the financial report periods (Q1, interim, Q3, annual); the picked one is
 * highlighted and reported with its position.
 */
public class QuarterPopup extends BasePopup {
    private final int type;
    private int selected = -1;
    private int selectType;

    /** type: 0 for the periodic reports (the only kind the pages ask for). */
    public QuarterPopup(Context context, int type, OnItemSelectListener<QuarterItem> listener) {
        super(context, listener);
        this.type = type;
        mRecyclerView.setAdapter(new Adapter());
        setHeight(getRealHeight(context));
    }

    @Override
    protected void initItemData(Context context) {
        List<QuarterItem> items = new ArrayList<>();
        items.add(new QuarterItem("1", context.getString(R.string.quarter_q1)));
        items.add(new QuarterItem("2", context.getString(R.string.quarter_interim)));
        items.add(new QuarterItem("3", context.getString(R.string.quarter_q3)));
        items.add(new QuarterItem("4", context.getString(R.string.quarter_annual)));
        mData = items;
    }

    public int getType() {
        return type;
    }

    /** Highlights the period with this code; without one, the item at fallback (if >= 0). */
    public void select(String code, int fallback) {
        int index = -1;
        for (int i = 0; i < mData.size(); i++) {
            if (Objects.equals(((QuarterItem) mData.get(i)).getCode(), code)) index = i;
        }
        selected = index >= 0 ? index : fallback;
        if (mRecyclerView.getAdapter() != null) mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /** Marks the period with this code before showing, for the section (select type) that opens it. */
    public void show(String code, int selectType) {
        this.selectType = selectType;
        select(code, -1);
    }

    /** The select type given to the last show(code, selectType). */
    public int getSelectType() {
        return selectType;
    }

    public void selectQuarter(String code, int fallback) {
        select(code, fallback);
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
            QuarterItem item = (QuarterItem) mData.get(position);
            TextView view = (TextView) holder.itemView;
            view.setText(item.getName());
            view.setSelected(position == selected);
            view.setTextColor(position == selected ? 0xFF2F7BF5 : 0xFF333333);
            view.setOnClickListener(v -> {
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

    /** A report period: its code ("1" to "4") and its label. */
    public static class QuarterItem {
        private final String code;
        private final String name;

        public QuarterItem(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() { return code; }

        /** Same as getCode. */
        public String getKey() { return code; }

        /** Same as getCode. */
        public String getValue() { return code; }

        public String getName() { return name; }

        /** Same as getName. */
        public String getLabel() { return name; }
    }
}
