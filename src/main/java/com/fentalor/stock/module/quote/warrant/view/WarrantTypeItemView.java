/*
 * Builds a horizontal row of text views in code: the type, a campaign tag hidden by default, a
 * name that takes the leftover width, and the leverage. bindData picks the type's label and shows
 * the tag only for types from 3 up during a campaign. It fills name and leverage, or dashes, and
 * makes a tap post a WarrantTypeEvent with the type on the RxBus. Tapping the tag opens a dialog
 * titled with the label from the last bindData and the text last given to setCbAdDes.
 */
package com.fentalor.stock.module.quote.warrant.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantTopResponse;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.UIUtil;

import java.util.Locale;

import app.ui.event.WarrantTypeEvent;
import format.QuoteFormatter;

/**
 * A row of the picked warrants for one warrant type (1 call, 2 put, 3 bull, 4 bear): the type, the
 * picked warrant's name and leverage. A tap filters the warrant list by the type; during a CBBC
 * campaign the bull and bear rows carry a tag that explains it (cbAdDes).
 */
public class WarrantTypeItemView extends LinearLayout {
    private final TextView typeView;
    private final TextView nameView;
    private final TextView valueView;
    private final TextView adView;
    /**
     * Stays empty until setCbAdDes is called; the tag dialog reads it at tap time, not at bind
     * time.
     */
    private String cbAdDes = "";
    private String cbLabel;

    public WarrantTypeItemView(Context context) {
        this(context, null);
    }

    public WarrantTypeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = UIUtil.dip2px(8);
        setPadding(pad, pad, pad, pad);
        typeView = addText(0);
        adView = addText(0);
        adView.setText(R.string.warrant_cb_ad_tag);
        adView.setVisibility(GONE);
        adView.setOnClickListener(v -> {
            // The dialog needs an Activity; in any other context a tap on the tag does nothing.
            if (getContext() instanceof Activity) {
                Tip.showBasicDialog((Activity) getContext(), cbLabel, cbAdDes, getContext().getString(R.string.i_know), null, null, null, false);
            }
        });
        nameView = addText(1);
        valueView = addText(0);
    }

    private TextView addText(float weight) {
        TextView tv = new TextView(getContext());
        tv.setTextSize(13);
        tv.setMaxLines(1);
        tv.setPadding(0, 0, UIUtil.dip2px(6), 0);
        addView(tv, new LayoutParams(weight > 0 ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, weight));
        return tv;
    }

    public String getCbAdDes() {
        return cbAdDes;
    }

    public void setCbAdDes(String cbAdDes) {
        this.cbAdDes = cbAdDes;
    }

    public void bindData(WarrantTopResponse.TopItem item, int type, String cbLabel, boolean isCbAdActivity) {
        this.cbLabel = cbLabel;
        int[] names = {R.string.warrant_type_call, R.string.warrant_type_put, R.string.warrant_type_bull, R.string.warrant_type_bear};
        // Clamps the type into 1..4 so any value picks a label, e.g. 0 gives index 0 (call) and 5
        // gives index 3 (bear).
        typeView.setText(names[Math.max(0, Math.min(type - 1, 3))]);
        adView.setVisibility(isCbAdActivity && type >= 3 ? VISIBLE : GONE);
        nameView.setText(item == null ? "--" : item.name);
        // Two decimals and an x, e.g. 5.678 gives 5.68x; the colour below follows the change
        // ratio, not the leverage.
        valueView.setText(item == null ? "--" : String.format(Locale.ENGLISH, "%.2fx", item.leverage_ratio));
        valueView.setTextColor(QuoteFormatter.getColorForChange(item == null ? 0.0 : item.roc));
        // Unlike the rise row, the listener is set even with no warrant, so the type filter still
        // works without a pick.
        setOnClickListener(v -> SingleManager.getRxBus().post(new WarrantTypeEvent(type)));
    }
}
