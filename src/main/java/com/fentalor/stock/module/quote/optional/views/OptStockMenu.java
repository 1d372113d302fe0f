/*
 * Builds a watch-list header in code: three weighted text columns (name, price, change) followed
 * by three 28 dp icons for list mode, landscape and edit. Price and change taps advance the sort
 * through onColumnClick, which stores field, order and type with setSortLike and then reports
 * them. A name tap only asks for a sort reset. setSortLike also lets the owner restore a sort
 * without a callback. The mode icon opens a popup whose pick goes to the callback, and
 * updateListMode swaps that icon.
 */
package com.fentalor.stock.module.quote.optional.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.OptListModeSwitchPopupWindow;
import com.yx.basic.model.optstock.OptListAction;
import com.yx.basic.utils.UIUtil;

import kotlin.Unit;

/**
 * Header bar of a watch list: name, price and change columns that sort (order 0 none, 1
 * ascending, 2 descending), and buttons for list mode, landscape and editing.
 */
public class OptStockMenu extends LinearLayout {

    public interface MenuCallback {
        void onSortChanged(int field, int order, int type);

        void onSortReset();

        void onSyncOrder();

        void onRefresh();

        void onOpenLandscape();

        void onEditClick();

        void onListModeSelected(int listMode);
    }

    private final TextView nameView;
    private final TextView priceView;
    private final TextView changeView;
    private final ImageView modeView;
    private MenuCallback callback;
    /**
     * Sorted column (1 price, 2 change, 0 at start), its order, and a type value that is passed
     * through unchanged.
     */
    private int field;
    private int order;
    private int type;
    /**
     * Starts from the saved list mode, so the popup ticks the right entry even before
     * updateListMode is called.
     */
    private int listMode = OptListAction.getOptListMode();
    private int mGroupId;

    public OptStockMenu(Context context) {
        this(context, null);
    }

    public OptStockMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Widths split the space left after the fixed-size icons in the ratio 2 : 1 : 1.
        nameView = addColumn(R.string.opt_menu_name, 2f);
        priceView = addColumn(R.string.opt_menu_price, 1f);
        changeView = addColumn(R.string.opt_menu_change, 1f);
        modeView = addIcon(R.drawable.sel_opt_list_mode_def);
        ImageView landView = addIcon(R.drawable.ic_opt_landscape);
        ImageView editView = addIcon(R.drawable.ic_opt_edit);
        nameView.setOnClickListener(v -> {
            if (callback != null) callback.onSortReset();
        });
        priceView.setOnClickListener(v -> onColumnClick(1));
        changeView.setOnClickListener(v -> onColumnClick(2));
        modeView.setOnClickListener(this::showModePopup);
        landView.setOnClickListener(v -> {
            if (callback != null) callback.onOpenLandscape();
        });
        editView.setOnClickListener(v -> {
            if (callback != null) callback.onEditClick();
        });
    }

    private TextView addColumn(int text, float weight) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setCompoundDrawablePadding(UIUtil.dip2px(2f));
        addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return view;
    }

    private ImageView addIcon(int drawable) {
        ImageView view = new ImageView(getContext());
        view.setImageResource(drawable);
        int size = UIUtil.dip2px(28f);
        // A fifth of the size on each side leaves the image three fifths of the box.
        view.setPadding(size / 5, size / 5, size / 5, size / 5);
        addView(view, new LayoutParams(size, size));
        return view;
    }

    /** Same column again: descending, ascending, none; a new column starts descending. */
    private void onColumnClick(int column) {
        // Example: starting unsorted, three taps on price give orders 2, 1 and 0, and a fourth
        // gives 2 again. A tap on change at any point starts it at 2. The field stays set after
        // order 0, so a later tap on that same column goes from 0 to 2.
        int newOrder = column != field ? 2 : (order == 2 ? 1 : order == 1 ? 0 : 2);
        setSortLike(column, newOrder, type);
        if (callback != null) {
            // Reports the values just stored, so the callback and the arrows agree.
            callback.onSortChanged(field, order, type);
        }
    }

    /** Shows the list modes (default, chart, logo) at the button, the current one ticked; a pick goes to the callback. */
    private void showModePopup(View anchor) {
        // A new popup is built on each tap and marked with the current listMode.
        OptListModeSwitchPopupWindow popup = new OptListModeSwitchPopupWindow(getContext());
        popup.selectMode(listMode);
        popup.setOnModeSelectedListener((position, item) -> {
            popup.dismiss();
            if (callback != null) {
                callback.onListModeSelected(item.getMode());
            }
            // The listener is a Kotlin function type, so it must return Unit.
            return Unit.INSTANCE;
        });
        popup.showAsDropDown(anchor);
    }

    public void setSortLike(int field, int order, int type) {
        this.field = field;
        this.order = order;
        this.type = type;
        // Only the sorted column shows an arrow; the other column falls back to the none icon.
        setArrow(priceView, field == 1 ? order : 0);
        setArrow(changeView, field == 2 ? order : 0);
    }

    private void setArrow(TextView view, int state) {
        int icon = state == 1 ? R.drawable.ic_sort_asc : state == 2 ? R.drawable.ic_sort_desc : R.drawable.ic_sort_none;
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
    }

    public void setMenuCallback(MenuCallback callback) {
        this.callback = callback;
    }

    public void setMGroupId(int groupId) {
        this.mGroupId = groupId;
    }

    public int getMGroupId() {
        return mGroupId;
    }

    public void updateListMode(int listMode) {
        this.listMode = listMode;
        // Any mode other than 1 or 2 shows the default icon.
        modeView.setImageResource(listMode == 1 ? R.drawable.sel_opt_list_mode_chart
                : listMode == 2 ? R.drawable.sel_opt_list_mode_logo : R.drawable.sel_opt_list_mode_def);
    }
}
