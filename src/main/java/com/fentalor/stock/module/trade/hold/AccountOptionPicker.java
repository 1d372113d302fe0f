/*
 * Shows a vertical list of text rows, one per option, in a focusable popup that closes on an
 * outside touch. bindItems rebuilds the rows from the shared items list and colours the selected
 * option with the primary colour. A tap clears the flag of every other item in that same list and
 * marks the tapped one. It then rebuilds the rows so the colours follow, closes the popup and
 * passes the item to the listener. The flags are set on the caller's own item objects, so the
 * caller sees the new selection.
 */
package com.fentalor.stock.module.trade.hold;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fentalor.stock.R;

import java.util.List;

/**
 * A drop-down list of filter options (name and type); the selected one is marked. A tap selects
 * that option alone, reports it and closes the list.
 */
public class AccountOptionPicker extends PopupWindow {

    public interface OnOptionSelectedListener {
        void onOptionSelected(OptionItem data);
    }

    /**
     * type is carried only for the caller; the picker itself reads just the name and the selected
     * flag.
     */
    public static class OptionItem {
        private final String name;
        private final int type;
        /**
         * The only field the picker changes: every item's flag is rewritten on each tap.
         */
        private boolean selected;

        public OptionItem(String name, int type, boolean selected) {
            this.name = name;
            this.type = type;
            this.selected = selected;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    private final Context context;
    private final List<OptionItem> items;
    private final OnOptionSelectedListener listener;
    /**
     * Popup content; its child rows are replaced on each bindItems call.
     */
    private final LinearLayout list;

    public AccountOptionPicker(Context context, List<OptionItem> items, OnOptionSelectedListener listener) {
        super(context);
        this.context = context;
        this.items = items;
        this.listener = listener;
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(ContextCompat.getColor(context, R.color.colorForeground));
        bindItems();
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // Transparent, so only the list's own background colour shows.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void bindItems() {
        // Clears the old rows first, so a rebind after a tap does not append a second copy of
        // every row.
        list.removeAllViews();
        // Row height of 44dp and side padding of 16dp are converted to pixels for this display; at
        // density 2.0 that gives 88 px and 32 px, truncated by the int cast.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, context.getResources().getDisplayMetrics());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        for (OptionItem item : items) {
            TextView row = new TextView(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, 0, padding, 0);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            row.setText(item.getName());
            row.setTextColor(ContextCompat.getColor(context, item.isSelected() ? R.color.colorPrimary : R.color.textColorPrimary));
            row.setOnClickListener(v -> {
                for (OptionItem other : items) {
                    // Identity comparison, so exactly the tapped object ends up selected even if
                    // two items share a name and type.
                    other.setSelected(other == item);
                }
                // Rebuilt before dismissing, so the colours are current the next time the popup is
                // shown.
                bindItems();
                dismiss();
                // The listener is optional; the selection is already recorded in the items either
                // way.
                if (listener != null) {
                    listener.onOptionSelected(item);
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }
}
