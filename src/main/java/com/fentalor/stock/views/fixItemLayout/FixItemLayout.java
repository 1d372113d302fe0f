package com.fentalor.stock.views.fixItemLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/** A vertical list of a few rows that keeps its row views and rebinds them in place. */
public class FixItemLayout extends LinearLayout {
    private final List<BaseFixHolder> holders = new ArrayList<>();
    private BaseFixAdapter adapter;

    public FixItemLayout(Context context) {
        this(context, null);
    }

    public FixItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public BaseFixAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseFixAdapter adapter) {
        removeAllViews();
        holders.clear();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.attach(this);
            bindRows(null);
        }
    }

    @SuppressWarnings("unchecked")
    void bindRows(Object payload) {
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemCount();
        while (holders.size() > count) {
            removeView(holders.remove(holders.size() - 1).itemView);
        }
        boolean full = payload == null;
        while (holders.size() < count) {
            BaseFixHolder holder = adapter.onCreateViewHolder(this);
            holders.add(holder);
            addView(holder.itemView);
            full = true;
        }
        for (int i = 0; i < count; i++) {
            adapter.onBindViewHolder(holders.get(i), i, full ? null : payload);
        }
    }
}
