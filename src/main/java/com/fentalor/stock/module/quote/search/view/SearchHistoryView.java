/*
 * Inflates its title and clear button from a layout into itself and fills a FlowLayout with one
 * single-line chip per past keyword. Taps on a chip or the clear button only call the listener.
 * The chips change only when updateData is called, which rebuilds them all and hides the view for
 * an empty list.
 */
package com.fentalor.stock.module.quote.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.utils.UIUtil;

import java.util.List;

/** The search history: a title with a clear button, then the past keywords as tappable chips. */
public class SearchHistoryView extends LinearLayout {

    public interface OnHistoryListener {
        void onHistoryClick(String item);

        /**
         * Called on a tap of the clear button; the view does not empty itself, so the listener
         * must follow with updateData.
         */
        void onClearClick();
    }

    private final FlowLayout flow;
    private OnHistoryListener mListener;

    public SearchHistoryView(Context context) {
        this(context, null);
    }

    public SearchHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_search_history, this, true);
        // The inflated layout must contain the flow_history and iv_clear_history views for
        // construction to succeed.
        flow = findViewById(R.id.flow_history);
        findViewById(R.id.iv_clear_history).setOnClickListener(v -> {
            if (mListener != null) mListener.onClearClick();
        });
    }

    public void setMListener(OnHistoryListener listener) {
        this.mListener = listener;
    }

    /** Hidden when there is no history. */
    public void updateData(List<String> history) {
        // Old chips are removed first, so each call fully replaces the shown history, including
        // when the view is then hidden.
        flow.removeAllViews();
        if (history == null || history.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        int pad = UIUtil.dip2px(8f);
        for (String item : history) {
            TextView chip = new TextView(getContext());
            chip.setText(item);
            chip.setSingleLine();
            chip.setPadding(pad, pad / 2, pad, pad / 2);
            chip.setBackgroundResource(R.drawable.bg_search_chip);
            chip.setOnClickListener(v -> {
                // Without a listener the tap does nothing; otherwise the chip's own keyword is
                // passed.
                if (mListener != null) mListener.onHistoryClick(item);
            });
            flow.addView(chip);
        }
    }
}
