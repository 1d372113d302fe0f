/*
 * Builds a horizontal row of white text buttons inside a popup, one per menu title, and reports
 * the tapped title's index to the listener after closing the popup. In recent mode only the
 * add-to-group entry is built. The dismiss-listener overloads hand the popup itself to a Consumer
 * instead of using the platform's no-argument callback.
 */
package com.fentalor.stock.module.quote.optional.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fentalor.stock.R;
import com.yx.basic.utils.UIUtil;

import java.util.function.Consumer;

/**
 * Long-press menu of a watch-list row. Item indexes: 0 move to top, 1 delete, 2 add to group,
 * 3 edit; the recent-stocks list offers only 2.
 */
public class StockPopupMenu extends PopupWindow {

    public interface OnMenuItemClickListener {
        void onItemClick(int index);
    }

    /**
     * Array order defines the indexes sent to the listener, so reordering it changes what each
     * index means to callers.
     */
    private static final int[] TITLES = {R.string.stock_move_to_top, R.string.delete, R.string.add_to_group, R.string.edit};

    public StockPopupMenu(Context context, OnMenuItemClickListener listener, boolean recent) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundColor(ContextCompat.getColor(context, R.color.popup_menu_bg));
        for (int i = 0; i < TITLES.length; i++) {
            // Skipped entries leave no gap in the numbering callers see: the single recent-mode
            // button still reports index 2, not 0.
            if (recent && i != 2) {
                continue;
            }
            final int index = i;
            TextView item = new TextView(context);
            item.setText(TITLES[i]);
            item.setTextColor(0xFFFFFFFF);
            item.setGravity(Gravity.CENTER);
            int pad = UIUtil.dip2px(12f);
            item.setPadding(pad, pad / 2, pad, pad / 2);
            item.setOnClickListener(v -> {
                // The popup is closed before the listener runs, so the listener sees the menu
                // already dismissed; with a null listener a tap just closes it.
                dismiss();
                if (listener != null) {
                    listener.onItemClick(index);
                }
            });
            layout.addView(item);
        }
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable, here fully transparent, lets the outside-touchable setting
        // dismiss the popup on a touch outside it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /** The listener gets this popup when it closes. */
    public void setOnDismissListener(Consumer<Object> listener) {
        super.setOnDismissListener(() -> listener.accept(this));
    }

    /**
     * Delegates to the Consumer overload, so both names register the same wrapping callback, and a
     * later call replaces an earlier one.
     */
    public void setDismissListener(Consumer<Object> listener) {
        setOnDismissListener(listener);
    }
}
