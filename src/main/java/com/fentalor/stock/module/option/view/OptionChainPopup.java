/*
 * Builds a bottom sheet whose groups and conditions come from a subclass through three hooks, and
 * reports the picked conditions through a callback. The first showAsDropDown calls build, which
 * asks initTitles and initConditions for the data and creates a title and a row of equal-width
 * option views for each group. Every show then calls defaultChecked to reset the checked
 * positions, and repaints them. A tap on an option stores its position in checkeds, which the
 * click listeners, updateChecked and confirm share; confirm dismisses the sheet and hands the
 * checked pairs to the callback.
 */
package com.fentalor.stock.module.option.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResUtils;
import com.yx.basic.common.callback.OnCommonCallback;
import com.yx.basic.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

/**
 * A settings sheet rising from the bottom: count groups, each a title and a row of conditions of
 * which one is checked. Confirm reports the checked condition of every group, in group order.
 */
public abstract class OptionChainPopup extends PopupWindow {

    protected final Activity activity;
    private final int count;
    /**
     * May be null, in which case confirm only dismisses the sheet.
     */
    private final OnCommonCallback<List<Pair<Integer, String>>> callback;
    private final String[] titles;
    /**
     * One list per group, each created empty in the constructor, so initConditions can add to it
     * straight away.
     */
    private final ArrayList<Pair<Integer, String>>[] conditions;
    /**
     * Position of the checked condition in each group's list; every entry starts at 0 until
     * defaultChecked or a tap changes it.
     */
    private final int[] checkeds;
    /**
     * Rows stay null until build runs, so updateChecked can only run after the first build.
     */
    private final TextView[][] optionViews;
    private final LinearLayout content;
    /**
     * Guards build so the views are created once; a second build would append another full set of
     * rows and a second confirm button to content.
     */
    private boolean built;

    @SuppressWarnings("unchecked")
    public OptionChainPopup(Activity activity, int count, OnCommonCallback<List<Pair<Integer, String>>> callback) {
        super(activity);
        this.activity = activity;
        this.count = count;
        this.callback = callback;
        titles = new String[count];
        // Java cannot create an array of a generic type, so a raw ArrayList array is cast here,
        // which is why the constructor suppresses the unchecked warning.
        conditions = (ArrayList<Pair<Integer, String>>[]) new ArrayList[count];
        for (int i = 0; i < count; i++) {
            conditions[i] = new ArrayList<>();
        }
        checkeds = new int[count];
        optionViews = new TextView[count][];
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = UIUtil.dip2px(16f);
        content.setPadding(padding, padding, padding, padding);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(ResUtils.getColor(R.color.colorForeground)));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /** Fills titles (count entries); index is the number of groups. */
    protected abstract void initTitles(String[] titles, int index);

    /** Fills each group's conditions: a value and its label. */
    protected abstract void initConditions(ArrayList<Pair<Integer, String>>[] conditions, int index);

    /** Sets the checked condition of each group. */
    protected abstract void defaultChecked(int[] checkeds, int index);

    /** Shows the sheet at the bottom of the screen, height px tall, checked as defaultChecked says. */
    public void showAsDropDown(int height) {
        if (!built) {
            build();
        }
        // Runs on every show, so taps from an earlier showing that were never confirmed are
        // replaced by the defaults.
        defaultChecked(checkeds, count);
        updateChecked();
        setHeight(height);
        // Despite the method name, the sheet is placed at the bottom of the activity's decor view,
        // not below an anchor.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void build() {
        built = true;
        initTitles(titles, count);
        initConditions(conditions, count);
        for (int i = 0; i < count; i++) {
            TextView title = new TextView(activity);
            title.setText(titles[i]);
            title.setTextColor(ResUtils.getColor(R.color.textColorPrimary));
            content.addView(title);
            LinearLayout row = new LinearLayout(activity);
            row.setPadding(0, UIUtil.dip2px(8f), 0, UIUtil.dip2px(16f));
            optionViews[i] = new TextView[conditions[i].size()];
            for (int j = 0; j < conditions[i].size(); j++) {
                TextView option = new TextView(activity);
                option.setText(conditions[i].get(j).getSecond());
                option.setGravity(Gravity.CENTER);
                option.setBackgroundResource(R.drawable.bg_option_date);
                // Final copies of the loop indexes, so each click listener remembers its own group
                // and position.
                final int group = i, position = j;
                option.setOnClickListener(v -> {
                    checkeds[group] = position;
                    updateChecked();
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, UIUtil.dip2px(32f), 1);
                params.setMarginEnd(UIUtil.dip2px(8f));
                row.addView(option, params);
                optionViews[i][j] = option;
            }
            content.addView(row);
        }
        TextView confirm = new TextView(activity);
        confirm.setText(R.string.oc_confirm);
        confirm.setGravity(Gravity.CENTER);
        confirm.setTextColor(ResUtils.getColor(R.color.colorForeground));
        confirm.setBackgroundColor(ResUtils.getColor(R.color.colorPrimary));
        confirm.setOnClickListener(v -> confirm());
        content.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtil.dip2px(40f)));
    }

    private void updateChecked() {
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < optionViews[i].length; j++) {
                // Exactly one option per row is selected when its position is in range; a position
                // outside the row, such as -1, leaves the whole row unselected.
                optionViews[i][j].setSelected(j == checkeds[i]);
            }
        }
    }

    private void confirm() {
        List<Pair<Integer, String>> checked = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int position = checkeds[i];
            // An out-of-range position adds Pair(null, ""), so the list always has count entries
            // in group order. Example: with checkeds {1, 5} and three conditions in group 1, the
            // result is [conditions[0].get(1), (null, "")].
            checked.add(position >= 0 && position < conditions[i].size() ? conditions[i].get(position) : new Pair<>(null, ""));
        }
        // The sheet is dismissed before the callback runs, so the callback sees it already closed.
        dismiss();
        if (callback != null) {
            callback.onCalled(checked);
        }
    }
}
