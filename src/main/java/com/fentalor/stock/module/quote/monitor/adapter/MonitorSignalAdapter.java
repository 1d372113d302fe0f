package com.fentalor.stock.module.quote.monitor.adapter;

import android.content.Context;

import com.fentalor.stock.module.quote.optional.adapter.MonitorOptAdapter;

import java.util.List;

/** The full list of monitor signals: the rows of {@link MonitorOptAdapter} without its cap of four. */
public class MonitorSignalAdapter extends MonitorOptAdapter {
    private final List items;

    public MonitorSignalAdapter(Context context, List items) {
        super(context, items);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
