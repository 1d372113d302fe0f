/*
 * Builds a horizontal row of sub-tabs for a search result type and reports clicks by sub-tab code.
 * setType clears the row and adds the tabs for type 2 or type 4, storing each tab's code in its
 * view tag. setTab then marks the tab whose tag equals the given code as selected. A click only
 * reaches the listener set through setOnTabClickListener.
 */
package com.fentalor.stock.module.quote.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.utils.UIUtil;

/**
 * Sub-tabs of a search result tab. Each tab stands for a sub-tab code: for type 2 all (0), funds
 * (2) and strategies (3); for type 4 all (0), posts (5) and lives (6). Clicks report the code.
 */
public class SearchTabLayout extends LinearLayout {

    /**
     * The int passed is the tapped tab's sub-tab code, not its index in the row; for example,
     * tapping the posts tab under type 4 passes 5.
     */
    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    private int type;
    private OnTabClickListener listener;

    public SearchTabLayout(Context context) {
        this(context, null);
    }

    public SearchTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public int getType() {
        return type;
    }

    /**
     * Rebuilds the tabs from scratch, so repeated calls never stack duplicates; any type other
     * than 2 or 4 leaves the row empty. It ends by selecting code 0, the "all" tab.
     */
    public void setType(int type) {
        this.type = type;
        removeAllViews();
        if (type == 2) {
            addTab(0, R.string.search_sub_tab_all);
            addTab(2, R.string.search_tab_etf);
            addTab(3, R.string.search_tab_strategy);
        } else if (type == 4) {
            addTab(0, R.string.search_sub_tab_all);
            addTab(5, R.string.search_tab_post);
            addTab(6, R.string.search_tab_live);
        }
        setTab(0);
    }

    private void addTab(int code, int title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        // The tag is the only link between a view and its code; setTab matches on it.
        tab.setTag(code);
        tab.setGravity(Gravity.CENTER);
        int pad = UIUtil.dip2px(12f);
        tab.setPadding(pad, pad / 2, pad, pad / 2);
        tab.setOnClickListener(v -> {
            if (listener != null) {
                listener.onTabClick(code);
            }
        });
        addView(tab);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    /** Marks the tab of the given sub-tab code as selected. */
    public void setTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // The code is boxed so that equals compares it with the Integer tag; setTab(5) after
            // setType(4) selects only the posts tab, and a code with no tab deselects all of them.
            getChildAt(i).setSelected(Integer.valueOf(position).equals(getChildAt(i).getTag()));
        }
    }
}
