package com.fentalor.stock.module.option.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.utils.UIUtil;

/**
 * The state layout of the option chain: its error and timeout views carry a refresh button
 * (which reloads like a tap on the view), and its states can fill the viewport.
 */
public class OptionStateLayout extends StateLayout {

    private final TextView errorRefreshView;
    private final TextView timeoutRefreshView;

    public OptionStateLayout(Context context) {
        this(context, null);
    }

    public OptionStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        errorRefreshView = addRefreshButton(super.getErrorRefreshView());
        timeoutRefreshView = addRefreshButton(getTimeoutView());
    }

    private TextView addRefreshButton(View stateView) {
        TextView button = new TextView(getContext());
        button.setText(R.string.oc_refresh);
        button.setOnClickListener(v -> stateView.performClick());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, UIUtil.dip2px(30f));
        params.topMargin = UIUtil.dip2px(12f);
        ((ViewGroup) stateView).addView(button, params);
        return button;
    }

    @Override
    public TextView getErrorRefreshView() {
        return errorRefreshView;
    }

    public TextView getTimeoutRefreshView() {
        return timeoutRefreshView;
    }

    /** True lets the state views fill the layout, false sizes them to their content. */
    public void setFillViewport(boolean fill) {
        setStateHeight(fill ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
