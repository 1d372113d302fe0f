/*
 * Builds a horizontal row of three single-line text views in code: a label, a name that takes the
 * leftover width, and the change. bindData fills them from one picked warrant and colours the
 * change through QuoteFormatter. It also sets a tap that opens that warrant's detail in the hk
 * market. With no warrant it shows dashes and clears the tap.
 */
package com.fentalor.stock.module.quote.warrant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantTopResponse;
import com.yx.basic.utils.UIUtil;

import java.util.Locale;

import format.QuoteFormatter;

/**
 * A row with the warrant that rose (or fell) most today: the label, its name and change; a tap
 * opens that warrant.
 */
public class WarrantRiseItemView extends LinearLayout {
    private final TextView labelView;
    private final TextView nameView;
    private final TextView rocView;

    public WarrantRiseItemView(Context context) {
        this(context, null);
    }

    public WarrantRiseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = UIUtil.dip2px(8);
        setPadding(pad, pad, pad, pad);
        labelView = addText(0);
        nameView = addText(1);
        rocView = addText(0);
    }

    /**
     * A weight above zero gets zero width so the view shares the leftover width by weight, while
     * weight 0 wraps its content; call order sets the left-to-right order.
     */
    private TextView addText(float weight) {
        TextView tv = new TextView(getContext());
        tv.setTextSize(13);
        tv.setMaxLines(1);
        tv.setPadding(0, 0, UIUtil.dip2px(6), 0);
        addView(tv, new LayoutParams(weight > 0 ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, weight));
        return tv;
    }

    public void bindData(WarrantTopResponse.TopItem item, boolean rise) {
        labelView.setText(rise ? R.string.warrant_top_rise : R.string.warrant_top_fall);
        nameView.setText(item == null ? "--" : item.name);
        // The plus flag always prints a sign, e.g. roc 3.456 gives +3.46%; Locale.ENGLISH keeps a
        // dot as the decimal mark.
        rocView.setText(item == null ? "--" : String.format(Locale.ENGLISH, "%+.2f%%", item.roc));
        rocView.setTextColor(QuoteFormatter.getColorForChange(item == null ? 0.0 : item.roc));
        // Passing null removes a listener from an earlier bind, so a row once bound with a warrant
        // stops opening it when bound with none.
        setOnClickListener(item == null ? null : v -> StockDetailActivity.startActivity(getContext(), "hk", item.code));
    }
}
