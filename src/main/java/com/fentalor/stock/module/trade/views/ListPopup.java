/*
 * Shows a full-width drop-down list in a popup whose content is a vertical RecyclerView, with
 * mData as the backing list that a subclass's adapter reads. setData refills mData and refreshes
 * the adapter if one is set, and a tap is meant to reach mCallback, which setCallback installs.
 */
package com.fentalor.stock.module.trade.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list under its anchor. Subclasses give mRecyclerView an adapter over mData and
 * report a tap to mCallback.
 */
public class ListPopup extends PopupWindow {

    public interface Callback {
        void onItemSelected(int position, Object item);
    }

    protected final List<Object> mData = new ArrayList<>();
    protected final RecyclerView mRecyclerView;
    protected Callback mCallback;

    /**
     * With focus, outside touch and a transparent background drawable all set, the popup takes key
     * and touch input and closes on a tap outside it, and its height wraps the rows.
     */
    public ListPopup(Context context) {
        super(context);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorForeground));
        setContentView(mRecyclerView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /** Shows data in place of the current rows. */
    public void setData(List<Object> data) {
        // Copies into mData rather than keeping the caller's list, and null leaves the popup
        // empty. With no adapter set nothing is refreshed, so rows appear once a subclass sets
        // one.
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        if (mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
