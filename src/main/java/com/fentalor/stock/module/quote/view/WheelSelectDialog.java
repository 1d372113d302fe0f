package com.fentalor.stock.module.quote.view;

import android.content.Context;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

/** A dialog with a wheel of texts; confirming reports the index of the text on the wheel. */
public class WheelSelectDialog {
    public interface OnSelectListener {
        void onSelect(Integer index);
    }

    private final Context context;
    private final OnSelectListener listener;

    public WheelSelectDialog(Context context, OnSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Shows the items with the one at selected on the wheel; an empty list shows nothing. */
    public void show(List<String> items, int selected) {
        if (items == null || items.isEmpty()) return;
        NumberPicker picker = new NumberPicker(context);
        picker.setDisplayedValues(items.toArray(new String[0]));
        picker.setMinValue(0);
        picker.setMaxValue(items.size() - 1);
        picker.setValue(Math.max(0, Math.min(selected, items.size() - 1)));
        picker.setWrapSelectorWheel(false);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        new AlertDialog.Builder(context)
                .setView(picker)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onSelect(picker.getValue()))
                .show();
    }
}
