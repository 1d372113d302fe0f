/*
 * Keeps a growing pool of two-cell rows, with the label on the left and the value aligned to the
 * end. A call to setRows shows as many rows as it has pairs. Rows are created only when more are
 * needed and are never removed. Surplus rows are set to GONE, so later calls reuse the same views.
 * str reads a string resource for the subclasses' labels.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/** A vertical list of "label  value" rows; the plain quote sections below build on it. */
public class LinesLayout extends LinearLayout {
    /**
     * Each entry holds a row's label and value views; the row itself is reached through the
     * label's parent.
     */
    private final List<TextView[]> rows = new ArrayList<>();

    public LinesLayout(Context context) {
        this(context, null);
    }

    public LinesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = DensityUtils.dp2px(16f);
        setPadding(pad, DensityUtils.dp2px(8f), pad, DensityUtils.dp2px(8f));
    }

    /** Shows the rows given as label, value pairs; extra rows of an earlier call are hidden. */
    protected void setRows(String... labelsAndValues) {
        // An odd trailing string is dropped by the integer division, so 5 strings give 2 rows.
        int n = labelsAndValues.length / 2;
        while (rows.size() < n) {
            LinearLayout row = new LinearLayout(getContext());
            TextView label = new TextView(getContext());
            TextView value = new TextView(getContext());
            label.setTextSize(12);
            value.setTextSize(12);
            value.setGravity(Gravity.END);
            row.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            row.addView(value, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(24f)));
            rows.add(new TextView[]{label, value});
        }
        for (int i = 0; i < rows.size(); i++) {
            TextView[] row = rows.get(i);
            ((android.view.View) row[0].getParent()).setVisibility(i < n ? VISIBLE : GONE);
            if (i < n) {
                row[0].setText(labelsAndValues[2 * i]);
                // A null value shows as "--", while a null label is passed to setText as it is.
                row[1].setText(labelsAndValues[2 * i + 1] == null ? "--" : labelsAndValues[2 * i + 1]);
            }
        }
    }

    protected String str(int resId) {
        return getContext().getString(resId);
    }
}
