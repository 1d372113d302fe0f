/*
 * Inflates its layout into itself, and setData fills the turnover and ratio texts from one
 * WarrantAmount, which must not be null. The three turnovers arrive as fixed-point whole numbers
 * and are divided by 10 to the power priceBase before being formatted as large amounts. The ratio
 * is taken from the data object as it is and shown with a percent sign.
 */
package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.fentalor.stock.databinding.LayoutWarrantAmountBinding;
import com.fentalor.stock.module.quote.api.response.WarrantAmount;
import com.yx.basic.utils.Utils;

import format.QuoteFormatter;

/** Today's turnover of a market's warrants and CBBCs and their share of the market turnover. */
public class WarrantAmountView extends LinearLayout {
    private final LayoutWarrantAmountBinding binding;

    public WarrantAmountView(Context context) {
        this(context, null);
    }

    public WarrantAmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        binding = LayoutWarrantAmountBinding.inflate(LayoutInflater.from(context), this, true);
    }

    public void setData(WarrantAmount data) {
        // Example: priceBase 3 gives scale 1000, so a raw 52,000,000 becomes 52,000 before
        // formatting.
        double scale = Math.pow(10, data.priceBase);
        binding.tvMarketAmount.setText(QuoteFormatter.formatLargeAmount(data.marketAmount / scale));
        binding.tvWarrantAmount.setText(QuoteFormatter.formatLargeAmount(data.warrantAmount / scale));
        binding.tvCbbcAmount.setText(QuoteFormatter.formatLargeAmount(data.cbbcAmount / scale));
        // The ratio is not divided by scale; it is passed with 2 to Utils.reBuildNum and suffixed
        // with "%".
        binding.tvDerivativeRatio.setText(Utils.reBuildNum(2, data.derivativeRatio()) + "%");
    }
}
