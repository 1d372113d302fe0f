package com.fentalor.stock.module.quote.stockquote.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of name/value cells, filled row by row in columnCount columns. Setting the column count
 * starts an empty grid.
 */
public class HandicapView extends LinearLayout {
    private int columnCount = 2;
    private final List<TextView> valueViews = new ArrayList<>();
    private LinearLayout currentRow;

    public HandicapView(Context context) {
        this(context, null);
    }

    public HandicapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = Math.max(1, columnCount);
        removeAllViews();
        valueViews.clear();
        currentRow = null;
    }

    /** Adds a cell with this name; clickable cells report taps to listener. */
    public void addItemView(String name, boolean clickable, View.OnClickListener listener) {
        if (currentRow == null || currentRow.getChildCount() >= columnCount) {
            currentRow = new LinearLayout(getContext());
            currentRow.setOrientation(HORIZONTAL);
            addView(currentRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // Later rows are padded so all rows keep columnCount equal cells.
            currentRow.setWeightSum(columnCount);
        }
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(HORIZONTAL);
        cell.setGravity(Gravity.CENTER_VERTICAL);
        cell.setPadding(pad, pad, pad, pad);
        TextView nameView = new TextView(getContext());
        nameView.setText(name);
        nameView.setSingleLine(true);
        TextView valueView = new TextView(getContext());
        valueView.setPadding(pad, 0, 0, 0);
        cell.addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        cell.addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (clickable && listener != null) cell.setOnClickListener(listener);
        currentRow.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        valueViews.add(valueView);
    }

    /** Sets the value text and colour of the cell at index (in adding order). */
    public void setItemValue(int index, String value, int color) {
        if (index < 0 || index >= valueViews.size()) return;
        TextView view = valueViews.get(index);
        view.setText(value);
        view.setTextColor(color);
    }
}
