package com.fentalor.stock.module.quote.optional.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentalor.stock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of sortable column titles. Each child (and each view added with addExternalView, after
 * them) is a column; its state is 0 unsorted, 1 descending or 2 ascending. A tap on a column
 * moves the sort to it and reports (column, state). With double status a column toggles between
 * 1 and 2 only; otherwise it cycles 1, 2, 0.
 */
public class LandTitleContainer extends LinearLayout {

    public interface TitleStateListener {
        void onStateChanged(int index, int state);
    }

    private final List<View> externalViews = new ArrayList<>();
    private TitleStateListener listener;
    private boolean doubleStatus;
    private int selected = -1;
    private int state;

    public LandTitleContainer(Context context) {
        super(context);
    }

    public LandTitleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDoubleStatus(boolean doubleStatus) {
        this.doubleStatus = doubleStatus;
    }

    public void setChangeListener(TitleStateListener listener) {
        this.listener = listener;
    }

    public void addExternalView(View view) {
        if (view != null && !externalViews.contains(view)) {
            externalViews.add(view);
        }
    }

    private List<View> columns() {
        List<View> list = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            list.add(getChildAt(i));
        }
        list.addAll(externalViews);
        return list;
    }

    /** Makes every column clickable; call after the columns are in place. */
    public void registerListener() {
        List<View> columns = columns();
        for (int i = 0; i < columns.size(); i++) {
            final int index = i;
            columns.get(i).setOnClickListener(v -> onColumnClick(index));
        }
        refreshViews();
    }

    private void onColumnClick(int index) {
        int next;
        if (index != selected) {
            next = 1;
        } else if (doubleStatus) {
            next = state == 1 ? 2 : 1;
        } else {
            next = state == 1 ? 2 : state == 2 ? 0 : 1;
        }
        reSetChildState(index, next);
        if (listener != null) {
            listener.onStateChanged(index, next);
        }
    }

    /** Sets the sorted column and its state without calling the listener (-1: none). */
    public void reSetChildState(int index, int state) {
        this.selected = index;
        this.state = index < 0 ? 0 : state;
        refreshViews();
    }

    /**
     * The server refused sorting by this column: the sort is cleared and the message shown.
     * Returns true when the current sort was the refused one.
     */
    public boolean disable(int stateCode, String message, int flag) {
        if (stateCode != selected || flag == 0) {
            return false;
        }
        if (message != null && !message.isEmpty()) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
        reSetChildState(-1, 0);
        return true;
    }

    private void refreshViews() {
        List<View> columns = columns();
        for (int i = 0; i < columns.size(); i++) {
            View column = columns.get(i);
            int columnState = i == selected ? state : 0;
            column.setSelected(columnState != 0);
            column.setActivated(columnState == 2);
            if (column instanceof TextView) {
                int icon = columnState == 1 ? R.drawable.ic_sort_desc : columnState == 2 ? R.drawable.ic_sort_asc : R.drawable.ic_sort_none;
                ((TextView) column).setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
            }
        }
    }
}
