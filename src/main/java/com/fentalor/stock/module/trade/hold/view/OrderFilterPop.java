/*
 * Shows a popup with a RecyclerView of filter rows above a cancel button and a confirm button. The
 * Builder collects the row types (layout, item class and binder), the button styles and the result
 * callback. The constructor registers each row type with a SlimAdapter over the items list, which
 * setItems fills later. Groups are recognised only by position: a header row followed by a run of
 * consecutive option rows. Taps on options go to select, which changes the selection flags on the
 * item objects themselves. confirm collects the selected options, dismisses the popup and hands
 * them to the callback.
 */
package com.fentalor.stock.module.trade.hold.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.order.AllOrderActivity;
import com.fentalor.stock.utils.ResUtils;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.yx.basic.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Drop-down filter list of the order records: group headers (OrderFilterHeader) and options
 * (OrderFilterItem). A tap selects an option (one per group unless the group is multi-select; a
 * required group keeps at least one); confirm hands the selected options to the listener.
 */
public class OrderFilterPop extends PopupWindow {
    private final SlimAdapter adapter;
    /**
     * Rows in display order; a group is a header followed by its consecutive options.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * Receives the selected options on confirm; may be null.
     */
    private Function1<List<Object>, Unit> listener;

    private OrderFilterPop(Builder b) {
        super(b.context);
        Context context = b.context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(ResUtils.getColorFromTop(R.color.colorForeground));
        RecyclerView rv = new RecyclerView(context);
        rv.setLayoutManager(new LinearLayoutManager(context));
        adapter = SlimAdapter.create();
        // addItem fills the three Builder lists together, so index i gives one row type's layout,
        // class and binder.
        for (int i = 0; i < b.layouts.size(); i++) {
            register(b.layouts.get(i), b.types.get(i), b.injectors.get(i));
        }
        adapter.attachTo(rv).updateData(items);
        root.addView(rv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Cancel only dismisses; flags changed by taps stay set on the item objects.
        buttons.addView(button(context, b.cancelText, b.cancelColor, b.cancelSize, b.cancelBackground, v -> dismiss()), buttonParams());
        buttons.addView(button(context, b.confirmText, b.confirmColor, b.confirmSize, b.confirmBackground, v -> confirm()), buttonParams());
        root.addView(buttons);
        listener = b.listener;
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A transparent background, together with focusable and outside-touchable, lets a tap
        // outside close the popup.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    @SuppressWarnings("unchecked")
    private void register(int layout, Class<?> type, SlimInjector<?> injector) {
        // Unchecked cast, so the caller's typed binder can be called with the Object the adapter
        // passes; the class registered alongside it keeps the types matching.
        SlimInjector<Object> inner = (SlimInjector<Object>) injector;
        adapter.register(layout, (Class<Object>) type, (data, in) -> {
            inner.onInject(data, in);
            // Every option row, of any registered layout, gets the select click; headers and other
            // rows get none.
            if (data instanceof AllOrderActivity.OrderFilterItem) {
                in.itemView().setOnClickListener(v -> select((AllOrderActivity.OrderFilterItem) data));
            }
        });
    }

    private static LinearLayout.LayoutParams buttonParams() {
        // Width 0 with weight 1 splits the row evenly between the two 48dp-high buttons.
        return new LinearLayout.LayoutParams(0, UIUtil.dip2px(48f), 1f);
    }

    private static TextView button(Context context, String text, int color, float size, Drawable bg,
                                   android.view.View.OnClickListener click) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        // With no background given, the TextView's default is kept.
        if (bg != null) {
            tv.setBackground(bg);
        }
        tv.setOnClickListener(click);
        return tv;
    }

    /** The header an option belongs to: the nearest one above it. */
    private AllOrderActivity.OrderFilterHeader headerOf(int index) {
        // Starts at the option itself; an option with no header above it, or one not found (index
        // -1), gets null and is then treated as single-select and not required.
        for (int i = index; i >= 0; i--) {
            if (items.get(i) instanceof AllOrderActivity.OrderFilterHeader) {
                return (AllOrderActivity.OrderFilterHeader) items.get(i);
            }
        }
        return null;
    }

    private void select(AllOrderActivity.OrderFilterItem item) {
        // indexOf uses equals, so among equal option objects the first match's position decides
        // the group.
        int index = items.indexOf(item);
        AllOrderActivity.OrderFilterHeader header = headerOf(index);
        boolean multi = header != null && header.isMultiSelect();
        boolean required = header != null && header.isRequired();
        if (item.isSelected()) {
            // A required group will not clear its last selected option: with one option selected,
            // tapping it leaves it selected.
            if (!required || countSelected(index) > 1) {
                item.setSelected(false);
            }
        } else {
            if (!multi) {
                // Single-select clears the options on both sides up to the nearest non-option row,
                // which is the rest of this group.
                for (int i = index - 1; i >= 0 && items.get(i) instanceof AllOrderActivity.OrderFilterItem; i--) {
                    ((AllOrderActivity.OrderFilterItem) items.get(i)).setSelected(false);
                }
                for (int i = index + 1; i < items.size() && items.get(i) instanceof AllOrderActivity.OrderFilterItem; i++) {
                    ((AllOrderActivity.OrderFilterItem) items.get(i)).setSelected(false);
                }
            }
            item.setSelected(true);
        }
        // Full refresh, because any number of rows may have changed.
        adapter.notifyDataSetChanged();
    }

    /** Selected options in the group of the option at index. */
    private int countSelected(int index) {
        // Walks back to the first option of the run, then counts forward to its end, using the
        // same group boundaries that select clears.
        int start = index;
        while (start > 0 && items.get(start - 1) instanceof AllOrderActivity.OrderFilterItem) {
            start--;
        }
        int count = 0;
        for (int i = start; i < items.size() && items.get(i) instanceof AllOrderActivity.OrderFilterItem; i++) {
            if (((AllOrderActivity.OrderFilterItem) items.get(i)).isSelected()) {
                count++;
            }
        }
        return count;
    }

    private void confirm() {
        List<Object> selected = new ArrayList<>();
        // Options come out in display order across all groups; headers are left out.
        for (Object o : items) {
            if (o instanceof AllOrderActivity.OrderFilterItem && ((AllOrderActivity.OrderFilterItem) o).isSelected()) {
                selected.add(o);
            }
        }
        // Dismissed before the callback runs.
        dismiss();
        if (listener != null) {
            listener.invoke(selected);
        }
    }

    /** Replaces the rows (headers and options, selection read from the options). */
    public OrderFilterPop setItems(List<?> list) {
        // A null list just empties the popup.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        adapter.notifyDataSetChanged();
        return this;
    }

    public static class Builder {
        private final Context context;
        private final List<Integer> layouts = new ArrayList<>();
        private final List<Class<?>> types = new ArrayList<>();
        private final List<SlimInjector<?>> injectors = new ArrayList<>();
        private String cancelText;
        private int cancelColor;
        /**
         * Text sizes default to 16sp. Colours left unset stay 0, which is fully transparent, and
         * unset texts show nothing.
         */
        private float cancelSize = 16f;
        private Drawable cancelBackground;
        private String confirmText;
        private int confirmColor;
        private float confirmSize = 16f;
        private Drawable confirmBackground;
        private Function1<List<Object>, Unit> listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelButton(String text, int color, float size) {
            cancelText = text;
            cancelColor = color;
            cancelSize = size;
            return this;
        }

        public Builder setCancelBackground(Drawable background) {
            cancelBackground = background;
            return this;
        }

        public Builder setConfirmButton(String text, int color, float size) {
            confirmText = text;
            confirmColor = color;
            confirmSize = size;
            return this;
        }

        public Builder setConfirmBackground(Drawable background) {
            confirmBackground = background;
            return this;
        }

        /** Registers a row type: its layout and how an item of that class is bound. */
        public <T> Builder addItem(int layout, Class<T> type, SlimInjector<T> injector) {
            // Registration order is kept, and the constructor registers the types in that order.
            layouts.add(layout);
            types.add(type);
            injectors.add(injector);
            return this;
        }

        public <T> Builder addItemType(int layout, Class<T> type, SlimInjector<T> injector) {
            return addItem(layout, type, injector);
        }

        /** Gets the selected options on confirm. */
        public Builder setSelectListener(Function1<List<Object>, Unit> listener) {
            this.listener = listener;
            return this;
        }

        public Builder setResultMapper(Function1<List<Object>, Unit> mapper) {
            return setSelectListener(mapper);
        }

        public OrderFilterPop build() {
            return new OrderFilterPop(this);
        }
    }
}
