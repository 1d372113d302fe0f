/*
 * Builds four equal-width text tabs in code, one per TabType, and tracks which of the selectable
 * tabs is marked. A tap goes through select, which moves the mark for every type except
 * CHAIN_SETTINGS and then reports the type to the listener; setDefaultSelectedType moves the mark
 * without reporting. updateTabs repaints every tab from selectedType, setting both its selected
 * state and its colour.
 */
package com.fentalor.stock.module.option.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResUtils;

/**
 * The bottom tabs of the option chain: all types, calls, puts, and the chain settings. The first
 * three are selectable (their index is the shown page); settings only reports its tap.
 */
public class OptionChainTabLayout extends LinearLayout {

    public enum TabType {
        ALL_TYPE(0, R.string.oc_tab_all), CALL_UP(1, R.string.oc_tab_call),
        PUT_DOWN(2, R.string.oc_tab_put), CHAIN_SETTINGS(3, R.string.oc_tab_settings);

        /**
         * Serves as the slot in tabs, so the indexes must stay distinct and run from 0 up to one
         * less than the number of constants.
         */
        public final int index;
        final int title;

        TabType(int index, int title) {
            this.index = index;
            this.title = title;
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(TabType type);
    }

    private final TextView[] tabs = new TextView[TabType.values().length];
    private OnTabSelectedListener mListener;
    /**
     * ALL_TYPE is marked until setDefaultSelectedType or a tap changes it.
     */
    private TabType selectedType = TabType.ALL_TYPE;

    public OptionChainTabLayout(Context context) {
        this(context, null);
    }

    public OptionChainTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (TabType type : TabType.values()) {
            TextView tab = new TextView(context);
            tab.setGravity(Gravity.CENTER);
            tab.setText(type.title);
            tab.setTextSize(14);
            // Each listener captures its own constant, so a tap reports the tab's type rather than
            // its position.
            tab.setOnClickListener(v -> select(type));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs[type.index] = tab;
        }
        updateTabs();
    }

    public void setMListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    /** Marks the tab shown first, without reporting it. */
    public void setDefaultSelectedType(TabType type) {
        if (type != TabType.CHAIN_SETTINGS) {
            selectedType = type;
            updateTabs();
        }
    }

    private void select(TabType type) {
        if (type != TabType.CHAIN_SETTINGS) {
            selectedType = type;
            updateTabs();
        }
        // The listener is told about every tap, including CHAIN_SETTINGS and a repeated tap on the
        // tab that is already marked; with no listener set, a tap only moves the mark.
        if (mListener != null) {
            mListener.onTabSelected(type);
        }
    }

    private void updateTabs() {
        for (TabType type : TabType.values()) {
            boolean selected = type == selectedType;
            tabs[type.index].setSelected(selected);
            // Colour and selected state change together, so the marked tab is the only one drawn
            // in the primary colour.
            tabs[type.index].setTextColor(ResUtils.getColor(selected ? R.color.colorPrimary : R.color.textColorPrimary));
        }
    }
}
