/*
 * Lays out one side of an option chain row as three equal-width text columns (price, change rate,
 * volume) built in code, and fills them in bindData from an OptionChainData, taking the text and
 * colours of the first two from OptionChainFormatter.
 */
package com.fentalor.stock.module.option.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.option.OptionChainFormatter;
import com.fentalor.stock.utils.ResUtils;
import com.yx.quote.domainmodel.model.quote.data.OptionChainData;

/** One side (call or put) of an option chain row: latest price, change rate and volume. */
public class OptionChainCallItem extends LinearLayout {
    /**
     * Set once in the constructor, in column order from left to right.
     */
    private final TextView priceView;
    private final TextView rocView;
    private final TextView volumeView;

    public OptionChainCallItem(Context context) {
        this(context, null);
    }

    public OptionChainCallItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        priceView = addColumn(context);
        rocView = addColumn(context);
        volumeView = addColumn(context);
    }

    /**
     * Width 0 with weight 1 makes the three columns share the row equally, each a third of the
     * width.
     */
    private TextView addColumn(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(13);
        // Only the volume column keeps this default colour, because bindData sets new colours on
        // the price and change columns each time it runs.
        tv.setTextColor(ResUtils.getColorFromTop(R.color.dark_fourth_text_color));
        addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return tv;
    }

    public void bindData(OptionChainData data) {
        priceView.setText(OptionChainFormatter.getLatestPriceText(data));
        priceView.setTextColor(OptionChainFormatter.getPriceColor(data));
        rocView.setText(OptionChainFormatter.getRocText(data));
        rocView.setTextColor(OptionChainFormatter.getChangeColor(data));
        // Null data shows "--"; otherwise the raw number is printed with no grouping, so a volume
        // of 1500 shows as "1500".
        volumeView.setText(data == null ? "--" : String.valueOf(data.getVolume()));
    }
}
