package com.fentalor.stock.module.information.views;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yx.basic.utils.log.YXLog;

/**
 * A vertical LinearLayoutManager that survives the list's data changing under a layout pass
 * (the RecyclerView "inconsistency detected" error) by logging it instead of crashing.
 */
public class RecyclerViewLinearLayoutManager extends LinearLayoutManager {

    public RecyclerViewLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            YXLog.e("RecyclerViewLinearLayoutManager", e);
        }
    }
}
