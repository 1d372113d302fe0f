/*
 * Inflates its layout into itself and exposes the binding, so the page can attach the net-flow
 * entry's click. setData divides six net inflows by 10 to the power priceBase and sends each to
 * show, which sets both the formatted text and a colour taken from the same scaled value, so text
 * and colour always agree.
 */
package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.databinding.LayoutWarrantCapflowBinding;
import com.fentalor.stock.module.quote.api.response.WarrantCapflow;

import format.QuoteFormatter;

/**
 * A market's derivative net inflow today per kind, coloured by direction; the page opens the net
 * flow ranking from binding.netFlowEntry.
 */
public class WarrantCapflowView extends LinearLayout {
    private final LayoutWarrantCapflowBinding binding;

    public WarrantCapflowView(Context context) {
        this(context, null);
    }

    public WarrantCapflowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        binding = LayoutWarrantCapflowBinding.inflate(LayoutInflater.from(context), this, true);
    }

    public LayoutWarrantCapflowBinding getBinding() {
        return binding;
    }

    public void setData(WarrantCapflow data) {
        double scale = Math.pow(10, data.priceBase);
        // Long and short positions come from methods on the data; the four other kinds are read
        // straight from fields.
        show(binding.tvLongNetIn, data.longPosNetIn() / scale);
        show(binding.tvShortNetIn, data.shortPosNetIn() / scale);
        show(binding.tvCallNetIn, data.callNetIn / scale);
        show(binding.tvPutNetIn, data.putNetIn / scale);
        show(binding.tvBullNetIn, data.bullNetIn / scale);
        show(binding.tvBearNetIn, data.bearNetIn / scale);
    }

    private static void show(TextView view, double value) {
        // The colour is chosen from the scaled value, not the raw one, so a sign change is never
        // lost by scaling.
        view.setText(QuoteFormatter.formatLargeNumber(value, 2, true));
        view.setTextColor(QuoteFormatter.getColorForChange(value));
    }
}
